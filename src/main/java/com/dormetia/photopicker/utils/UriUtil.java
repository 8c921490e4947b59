/*
 * Turns a picked image Uri into a file path, reading it straight from file Uris and asking the
 * content resolver for the rest.
 */
package com.dormetia.photopicker.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriUtil {

    /**
     * The file path behind a file Uri, or behind a MediaStore content Uri; null when unknown.
     */
    public static String getFilePathWithUri(Uri uri, Activity activity) {
        // The scheme comparison is case-sensitive and reads nothing from disk.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Any other scheme is queried for the DATA column alone. A null cursor or one with no rows
        // leaves path null.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read.
                path = cursor.getString(0);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return path;
    }
}
