/*
 * Callback for a tap on a photo cell, given the view, its position and whether a camera cell is
 * shown.
 */
package com.dormetia.photopicker.event;

import android.view.View;

public interface OnPhotoClickListener {

    void onClick(View v, int position, boolean showCamera);
}
