/*
 * Shows short toasts through one shared Toast built from MainApplication.mContext. The first call
 * creates it, and later calls change its text and show it again, so messages replace each other
 * instead of queueing.
 */
package com.dormetia.odm.kissfit.ui.widget.widget;

import android.widget.Toast;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.ui.basic.ActivityHandlerManager;

/**
 * 统一处理toast显示.
 */
public class ToastUtil {
    private static Toast toast = null;
    private static Runnable cancelTask = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };

    public static void showToast(int resourceId) {
        showToast(MainApplication.mContext.getResources().getString(resourceId));
    }

    public static void showToast(String text) {
        // Removes any pending cancelTask from the shared handler, so a scheduled cancel does not
        // hide the new text.
        ActivityHandlerManager.getInstance().getHandler().removeCallbacks(cancelTask);
        if (toast != null) {
            toast.setText(text);
        } else {
            toast = Toast.makeText(MainApplication.mContext, text, Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
