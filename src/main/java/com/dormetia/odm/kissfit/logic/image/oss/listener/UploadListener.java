package com.dormetia.odm.kissfit.logic.image.oss.listener;

public interface UploadListener {

    /**
     * AvatarUploader passes the object key as url and the rewritten public URL as both objectKey
     * and fullPath.
     */
    void onSuccess(String url, String objectKey,String fullPath);

    void onFailure(String error);

    // int current 代表当前的长度， int max 代表要上传的总长度
    void onProgress(String url, int current, int max);
}
