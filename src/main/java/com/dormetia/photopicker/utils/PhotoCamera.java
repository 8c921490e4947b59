/*
 * Tracks one current image file for a camera-then-crop flow. dispatchTakePictureIntent makes an
 * empty file in the app's pictures folder, records its path and returns a capture intent that
 * writes into it. getNewUri then makes a second file for the crop's output and moves the current
 * path to it. setCurrentPhotoPath points the flow at some other file. getCurrentUri always
 * reflects the last of these three calls, so the order of calls decides which image it returns.
 */
package com.dormetia.photopicker.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the path of the current photo: the camera's output, then the crop's output.
 * Files go to the app's own pictures folder; the camera app gets it through a FileProvider.
 */
public class PhotoCamera {

    private Activity activity;
    private String currentPhotoPath;

    public PhotoCamera(Activity activity) {
        this.activity = activity;
    }

    private File createImageFile() throws IOException {
        // getExternalFilesDir answers null when external storage is unavailable, and the call
        // fails with an IOException instead of using a missing folder.
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            throw new IOException("no pictures folder");
        }
        // createTempFile inserts random characters between prefix and suffix, so two calls in the
        // same millisecond still get different files.
        return File.createTempFile("JPEG_" + System.currentTimeMillis() + "_", ".jpg", dir);
    }

    public Intent dispatchTakePictureIntent() throws IOException {
        File photoFile = createImageFile();
        currentPhotoPath = photoFile.getAbsolutePath();
        // The authority must equal that of a FileProvider declared for this package under the name
        // package + ".picker.fileprovider", or getUriForFile throws IllegalArgumentException.
        Uri photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".picker.fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The grant flags let the camera app, which sees only the content Uri, write the photo
        // into this app's file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * A new file for the crop's output, which becomes the current photo: the crop result is read
     * back through getCurrentUri().
     */
    public Uri getNewUri() throws IOException {
        File cropFile = createImageFile();
        currentPhotoPath = cropFile.getAbsolutePath();
        // A plain file Uri, unlike the FileProvider Uri used for the camera.
        return Uri.fromFile(cropFile);
    }

    public void setCurrentPhotoPath(String currentPhotoPath) {
        this.currentPhotoPath = currentPhotoPath;
    }

    public Uri getCurrentUri() {
        // Called before any path is set, new File(null) throws NullPointerException.
        return Uri.fromFile(new File(currentPhotoPath));
    }
}
