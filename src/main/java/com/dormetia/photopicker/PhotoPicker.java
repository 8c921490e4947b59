/*
 * Collects picker settings through chained setters, then hands this object and the camera listener
 * to the PickerConfigManager singleton and opens PhotoPickerActivity, which reads them from there.
 * Several options are fixed by the getters: the camera tile is shown, GIFs and preview are off,
 * and the aspect ratio is 1:1. The defaults are up to 9 photos in a 3-column grid.
 */
package com.dormetia.photopicker;

import android.app.Activity;
import android.content.Intent;

import com.dormetia.photopicker.listener.OnTakePhotoListener;
import com.dormetia.photopicker.utils.PickerConfigManager;

import java.util.ArrayList;

/**
 * The picker's settings, filled through the builder calls and read by PhotoPickerActivity.
 * A size or side of 0 leaves the compressor's default in force.
 */
public class PhotoPicker {

    private int maxCount = 9;
    private int column = 3;
    private ArrayList<String> originalPhotos = new ArrayList<>();
    private int maxSize;
    private int maxWidth;
    private int maxHeight;
    private OnTakePhotoListener takePhotoListener;

    /**
     * Each call gives a new object with the defaults; no settings are shared between builders.
     */
    public static PhotoPicker builder() {
        return new PhotoPicker();
    }

    /**
     * Stored without checks; the grid adapter treats 1 as single choice, where each tap replaces
     * the selection.
     */
    public PhotoPicker setPhotoCount(int photoCount) {
        this.maxCount = photoCount;
        return this;
    }

    public PhotoPicker setGridColumnCount(int columnCount) {
        this.column = columnCount;
        return this;
    }

    public PhotoPicker setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public PhotoPicker setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public PhotoPicker setTakePhotoComponent(OnTakePhotoListener listener) {
        this.takePhotoListener = listener;
        return this;
    }

    public void start(Activity activity) {
        // Both are stored before the activity starts, so it finds them once it is created.
        PickerConfigManager.getInstance().setPhotoPicker(this);
        PickerConfigManager.getInstance().setTakePhotoComponent(takePhotoListener);
        activity.startActivity(new Intent(activity, PhotoPickerActivity.class));
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getColumn() {
        return column;
    }

    /**
     * Starts empty and is the same list on every call.
     */
    public ArrayList<String> getOrginalPhotos() {
        return originalPhotos;
    }

    public boolean isShowGif() {
        return false;
    }

    public boolean isShowCamera() {
        return true;
    }

    public boolean isPreviewEnable() {
        return false;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getAspectX() {
        return 1;
    }

    public int getAspectY() {
        return 1;
    }
}
