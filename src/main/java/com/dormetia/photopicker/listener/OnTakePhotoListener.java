/*
 * Result callback of the picker; PickerConfigManager keeps the instance that gets called.
 */
package com.dormetia.photopicker.listener;

import java.util.ArrayList;

/**
 * Receives the paths of the compressed photos once the picker is done.
 */
public interface OnTakePhotoListener {

    void onTakeResult(ArrayList<String> photos);
}
