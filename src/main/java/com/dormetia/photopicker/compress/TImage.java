/*
 * Holds one picked image: its original path, where it came from, the path of its compressed copy
 * once that exists, and whether it was cropped.
 */
package com.dormetia.photopicker.compress;

/**
 * A picked image: where it came from, its original file and, once compressed, the compressed one.
 */
public class TImage {

    public enum FromType {
        CAMERA, OTHER
    }

    private String originalPath;
    private String compressPath;
    private FromType fromType;
    private boolean cropped;

    /**
     * The constructor is private, so instances come only from of(). compressPath stays null until
     * setCompressPath is called, and cropped starts false.
     */
    private TImage(String originalPath, FromType fromType) {
        this.originalPath = originalPath;
        this.fromType = fromType;
    }

    public static TImage of(String path, FromType fromType) {
        return new TImage(path, fromType);
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }
}
