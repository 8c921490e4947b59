/*
 * Holds the limits that ImageCompressor reads for each image, plus whether the original file is
 * kept.
 */
package com.dormetia.photopicker.compress;

/**
 * Limits for ImageCompressor: file size in bytes and longest side in pixels.
 * A value of 0 or less keeps the default.
 */
public class CompressConfig {

    /**
     * 100 * 1024 = 102400 bytes.
     */
    private int maxSize = 100 * 1024;
    /**
     * Longest side in pixels after compression.
     */
    private int maxPixel = 1200;
    /**
     * Defaults to keeping the original file.
     */
    private boolean reserveRaw = true;

    public static CompressConfig ofDefaultConfig() {
        return new CompressConfig();
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        if (maxSize > 0) {
            this.maxSize = maxSize;
        }
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public void setMaxPixel(int maxPixel) {
        if (maxPixel > 0) {
            this.maxPixel = maxPixel;
        }
    }

    public boolean isReserveRaw() {
        return reserveRaw;
    }

    /**
     * true keeps the original file and writes the compressed image to a new one.
     */
    public void enableReserveRaw(boolean reserveRaw) {
        this.reserveRaw = reserveRaw;
    }
}
