/*
 * Groups the device's images into albums by bucket and hands the list to a callback.
 * onCreateLoader builds a MediaStore query for path, bucket id and bucket name, newest first, with
 * GIFs left out unless asked for. onLoadFinished walks every row, adding each path both to its
 * bucket's album and to an all-photos album placed first. Because every album receives paths in
 * the cursor's order, each album's cover is its newest photo.
 */
package com.dormetia.photopicker.utils;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.dormetia.photopicker.R;
import com.dormetia.photopicker.entity.PhotoDirectory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the albums from MediaStore through the activity's LoaderManager, so the callback runs
 * later on the main thread (and again when the media change). The first album holds all photos.
 */
public class PhotoDirLoader {

    public interface DirectoriesCallback {
        void onResultCallback(List<PhotoDirectory> dirs);
    }

    public static void getPhotoDirs(final FragmentActivity activity, Bundle args, final DirectoriesCallback callback) {
        // Loader id 0: if a loader with this id already exists it is reused, and the new args play
        // no part until it is created again.
        activity.getSupportLoaderManager().initLoader(0, args, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // A missing bundle or a missing EXTRA_SHOW_GIF key both leave GIFs out.
                boolean showGif = args != null && args.getBoolean("EXTRA_SHOW_GIF");
                String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
                // Without GIFs the selection is MIME_TYPE != ? with "image/gif" bound to it; with
                // GIFs there is no selection at all.
                return new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        showGif ? null : MediaStore.Images.Media.MIME_TYPE + "!=?",
                        showGif ? null : new String[]{"image/gif"},
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                PhotoDirectory all = new PhotoDirectory(activity.getString(R.string.__picker_all_image));
                // LinkedHashMap keeps buckets in order of first appearance. Since rows come newest
                // first, the album holding the newest photo comes right after all. Example: rows
                // from buckets B, A, B give albums all, B, A.
                Map<String, PhotoDirectory> dirs = new LinkedHashMap<>();
                if (data != null) {
                    // The same cursor can be delivered again, for example after a reload, with its
                    // position left at the end, so it is rewound before reading.
                    data.moveToPosition(-1);
                    while (data.moveToNext()) {
                        // Column indexes follow the projection order: 0 is DATA, 1 is BUCKET_ID
                        // and 2 is BUCKET_DISPLAY_NAME.
                        String path = data.getString(0);
                        String bucketId = data.getString(1);
                        // Albums are keyed by bucket id, not by name, so two folders that share a
                        // display name stay separate albums.
                        PhotoDirectory dir = dirs.get(bucketId);
                        if (dir == null) {
                            dir = new PhotoDirectory(data.getString(2));
                            dirs.put(bucketId, dir);
                        }
                        dir.addPhotoPath(path);
                        all.addPhotoPath(path);
                    }
                }
                List<PhotoDirectory> result = new ArrayList<>();
                // The all-photos album is always first, even when empty. With a null cursor the
                // callback receives a list holding only that empty album.
                result.add(all);
                result.addAll(dirs.values());
                callback.onResultCallback(result);
            }

            // Nothing to release: the cursor is read fully in onLoadFinished and no reference to
            // it is kept.
            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }
}
