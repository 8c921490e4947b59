/*
 * Base for uploaders that share a context and an OSS client. Subclasses override asyncUploadFile
 * and getUploadFilePath, whose defaults do nothing and return null. It also carries per-image data
 * for batch work: an ImageInfo, raw bytes, a path and a batch listener, which are only stored and
 * returned here.
 */
package com.dormetia.odm.kissfit.logic.image.oss.upload;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSS;
import com.dormetia.odm.kissfit.logic.image.ImageInfo;
import com.dormetia.odm.kissfit.logic.image.oss.listener.BatchImageListener;
import com.dormetia.odm.kissfit.logic.image.oss.listener.UploadListener;

public abstract class BaseImageUploader {

    public Context context;
    public String path;                         // 图片的路径
    public OSS ossClient;
    private ImageInfo bean;
    private byte[] imageData;
    /**
     * This field is package-private, so code in the same package can set it directly as well as
     * through setBucketBatchImageListener.
     */
    BatchImageListener bucketBatchImageListener;

    public BaseImageUploader(Context context, OSS ossClient) {

        this.context = context;
        this.ossClient = ossClient;
    }

    public BaseImageUploader( Context context,OSS ossClient,ImageInfo bean) {

        this.context = context;
        this.ossClient = ossClient;
        this.bean = bean;
    }


    /**
     * 异步上传文件
     * @param uid
     * @param data
     * @param listener
     */
    public void asyncUploadFile(int uid ,byte[] data, final UploadListener listener) {
    }

    public String getUploadFilePath(int uid){
        return null;
    }

    public ImageInfo getBean() {
        return bean;
    }

    public BatchImageListener getBucketBatchImageListener() {
        return bucketBatchImageListener;
    }

    public void setBucketBatchImageListener(BatchImageListener batchImageListener) {
        this.bucketBatchImageListener = batchImageListener;
    }

    /**
     * Returns the stored array itself, so any change the caller makes shows up in later reads.
     */
    public byte[] getImagedata() {
        return imageData;
    }

    public void setImageData(byte[] data) {
        this.imageData = data;
    }


    public void setPath(String path) {
        this.path = path;
    }

}
