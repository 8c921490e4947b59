/*
 * Tracks at most one progress dialog in a static field. showLoading cancels the previous dialog
 * before creating and showing a new one, and hideLoading cancels it and clears the field.
 */
package com.dormetia.odm.kissfit.ui.widget.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 显示和隐藏loading框
 */
public class LoadingUtil {
    private static ProgressDialog dialog = null;

    public static void hideLoading() {
        if (dialog != null) {
            dialog.cancel();
        }
        dialog = null;
    }

    public static void showLoading(Context context, String content) {
        hideLoading();
        dialog = new ProgressDialog(context);
        // A null content leaves the dialog without a message.
        if (content != null) {
            dialog.setMessage(content);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
