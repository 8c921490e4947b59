/*
 * Starts a compression job that reports back through CompressCallback.
 */
package com.dormetia.photopicker.compress;

import java.util.ArrayList;

public interface Compressor {

    void compress();

    interface CompressCallback {

        void onCompressSuccess(ArrayList<TImage> images);

        void onCompressFailed(ArrayList<TImage> images, String msg);
    }
}
