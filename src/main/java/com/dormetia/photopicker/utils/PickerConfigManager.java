/*
 * A single instance created when the class loads holds the PhotoPicker settings and the result
 * listener. Nothing clears either field, so each stays until it is overwritten. Neither getter nor
 * setter synchronises, which leaves callers to use it from one thread.
 */
package com.dormetia.photopicker.utils;

import com.dormetia.photopicker.PhotoPicker;
import com.dormetia.photopicker.listener.OnTakePhotoListener;

/**
 * Hands the settings and the result listener from PhotoPicker.start to PhotoPickerActivity.
 */
public class PickerConfigManager {

    private static final PickerConfigManager INSTANCE = new PickerConfigManager();

    private PhotoPicker photoPicker;
    /**
     * A strong reference: whatever the listener refers to stays reachable for as long as it is
     * stored here.
     */
    private OnTakePhotoListener takePhotoComponent;

    public static PickerConfigManager getInstance() {
        return INSTANCE;
    }

    public PhotoPicker getPhotoPicker() {
        return photoPicker;
    }

    public void setPhotoPicker(PhotoPicker photoPicker) {
        this.photoPicker = photoPicker;
    }

    public OnTakePhotoListener getTakePhotoComponent() {
        return takePhotoComponent;
    }

    public void setTakePhotoComponent(OnTakePhotoListener takePhotoComponent) {
        this.takePhotoComponent = takePhotoComponent;
    }
}
