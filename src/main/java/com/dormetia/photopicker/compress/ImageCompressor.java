/*
 * Runs compressFile on each TImage in order on a new thread and stores the returned path in that
 * image. The first IOException stops the loop, so later images keep whatever compress path they
 * had. Success or failure is then posted to the main looper, always with the same images list.
 * Each compress call starts its own thread over the same list.
 */
package com.dormetia.photopicker.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Compresses on a background thread: scales each image so its longest side is at most maxPixel,
 * lowers the JPEG quality until the file is at most maxSize bytes (or the lowest quality is
 * reached), writes it and calls back on the main thread. Holds only the application context.
 */
public class ImageCompressor implements Compressor {

    private Context context;
    private CompressConfig config;
    private ArrayList<TImage> images;
    private CompressCallback callback;

    private ImageCompressor(Context context, CompressConfig config, ArrayList<TImage> images, CompressCallback callback) {
        this.context = context;
        this.config = config;
        this.images = images;
        this.callback = callback;
    }

    public static Compressor of(Context context, CompressConfig config, ArrayList<TImage> images, CompressCallback callback) {
        // The application context outlives the thread, so an Activity passed in is never held by
        // it.
        return new ImageCompressor(context.getApplicationContext(), config, images, callback);
    }

    @Override
    public void compress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null unless an image fails, which selects the success callback below.
                String error = null;
                try {
                    for (TImage image : images) {
                        image.setCompressPath(compressFile(image.getOriginalPath()));
                    }
                } catch (IOException e) {
                    error = e.getMessage();
                }
                final String msg = error;
                // Posted to the main looper so the callback can touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (msg == null) {
                            callback.onCompressSuccess(images);
                        } else {
                            callback.onCompressFailed(images, msg);
                        }
                    }
                });
            }
        }).start();
    }

    private String compressFile(String path) throws IOException {
        int maxPixel = config.getMaxPixel();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while halving again still leaves at least maxPixel, e.g. 4000
        // and 1200: 2000 >= 1200 gives 2, then 1000 < 1200 stops, so decoding yields a longest
        // side of 2000.
        while (longest / (options.inSampleSize * 2) >= maxPixel) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            // A file that cannot be decoded ends the whole batch with this message.
            throw new IOException("cannot decode " + path);
        }
        // Continuing the example, 1200 / 2000 = 0.6 scales the longest side to exactly 1200;
        // Math.max keeps every side at least 1 px.
        float scale = (float) maxPixel / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality falls by 10 from 90, and at 10 the result is kept even if it is still over
        // maxSize.
        while (out.size() > config.getMaxSize() && quality > 10) {
            quality -= 10;
            // Reset clears the buffer so each pass holds only the latest encoding.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // A new cache file is created when the original is kept; otherwise the JPEG overwrites the
        // original path.
        File file = config.isReserveRaw() ? File.createTempFile("compress_", ".jpg", context.getCacheDir()) : new File(path);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
        return file.getAbsolutePath();
    }
}
