/*
 * Plain holder pairing an image's local path and network path with its pixel width and height; the
 * accessors read and write the fields directly, with no checks.
 */
package com.dormetia.odm.kissfit.logic.image;

public class ImageInfo {

  String localPath;
  String imageNetPath;
  int width;
  int height;

  public int getHeight() {
    return height;
  }

  public String getImageNetpath() {
    return imageNetPath;
  }

  public String getLocalpath() {
    return localPath;
  }

  public int getWidth() {
    return width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setImageNetpath(String imageNetpath) {
    this.imageNetPath = imageNetpath;
  }

  public void setLocalpath(String localpath) {
    this.localPath = localpath;
  }

  public void setWidth(int width) {
    this.width = width;
  }

}
