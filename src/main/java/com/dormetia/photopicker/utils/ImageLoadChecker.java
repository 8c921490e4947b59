/*
 * One static check that callers make before they load images for an activity.
 */
package com.dormetia.photopicker.utils;

import android.app.Activity;

public class ImageLoadChecker {

    /**
     * Images are loaded only for an activity that is neither finishing nor destroyed.
     */
    public static boolean canLoadImage(Activity activity) {
        // Activity.isDestroyed needs API level 17 or later.
        return !activity.isFinishing() && !activity.isDestroyed();
    }
}
