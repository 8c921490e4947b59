/*
 * Collects the photo paths of one album in the order they are added, with a name and a cover taken
 * from the first path.
 */
package com.dormetia.photopicker.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One album: its photos newest first, the newest also serving as cover.
 */
public class PhotoDirectory {

    private String name;
    private String coverPath;
    private List<String> photoPaths = new ArrayList<>();

    public PhotoDirectory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    /**
     * Returns the field itself, not a copy, so adding to the returned list changes this album.
     */
    public List<String> getPhotoPaths() {
        return photoPaths;
    }

    /**
     * Only the first path ever added becomes the cover. It is "newest" only when the caller adds
     * paths newest first.
     */
    public void addPhotoPath(String path) {
        if (coverPath == null) {
            coverPath = path;
        }
        photoPaths.add(path);
    }
}
