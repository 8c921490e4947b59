/*
 * Checks runtime permissions and starts a request when one is missing. The caller acts at once on
 * true; on false it waits for onRequestPermissionsResult and tells the requests apart by
 * REQUEST_CAMERA or REQUEST_STORAGE.
 */
package com.dormetia.photopicker.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Each check answers true when the permissions are held; otherwise it requests them (the answer
 * reaches the activity's onRequestPermissionsResult with the code below) and answers false.
 */
public class PermissionUtil {

    /**
     * The request codes must stay distinct from each other and from any other codes the activity
     * uses.
     */
    public static final int REQUEST_CAMERA = 1;
    public static final int REQUEST_STORAGE = 3;

    public static boolean checkWriteStoragePermission(Activity activity) {
        return check(activity, REQUEST_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean checkCameraPermission(Activity activity) {
        return check(activity, REQUEST_CAMERA, Manifest.permission.CAMERA);
    }

    /**
     * Stops at the first missing permission and requests the whole group. The storage check
     * therefore asks for write and read together even when only one is missing. It answers true
     * only if every permission is held, and an empty list answers true.
     */
    private static boolean check(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Returns without waiting: the request dialog's answer arrives later, so a false
                // result is never a refusal by the user.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
