/*
 * Uploads a user's avatar bytes to an OSS bucket and reports progress, a public image URL or
 * failure through an UploadListener. asyncUploadFile builds an object key with getUploadFilePath,
 * attaches a progress callback and starts an asynchronous put on the client given to the
 * constructor. On success the key is URL-encoded, joined with the bucket and OssConfig.endpoint
 * into an https URL, and rewritten to OssConfig.imageHost before it is handed on.
 */
package com.dormetia.odm.kissfit.logic.image.oss.upload;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.dormetia.odm.kissfit.common.ApiConfig;
import com.dormetia.odm.kissfit.logic.image.oss.OssConfig;
import com.dormetia.odm.kissfit.logic.image.oss.listener.UploadListener;

import java.net.URLEncoder;

public class AvatarUploader extends BaseImageUploader {

    // OSS存储空间名称
    public static String bucketName = "en-init-odm";
    /**
     * Chosen once when the class is initialized, so the "test/avatar" prefix follows
     * ApiConfig.debugMode as it stood at that moment.
     */
    public static String avatarFolder = ApiConfig.debugMode?"test/avatar":"avatar";

    public AvatarUploader(Context context, OSS ossClient) {
        super(context, ossClient);
    }

    public void asyncUploadFile(final int uid, byte[] data, final UploadListener listener) {

        // With null data nothing is sent and the listener is never called.
        if (data != null) {

            // The key is fixed here and captured by both callbacks, so progress, success and
            // failure all report the same path.
            final String filePath = getUploadFilePath(uid);

            PutObjectRequest objectPut = new PutObjectRequest(bucketName, filePath, data);

            objectPut.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {

                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    Log.d("AvatarUpload", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    // Sizes are narrowed to int, so they are exact only up to Integer.MAX_VALUE
                    // bytes.
                    if (listener != null)
                        listener.onProgress(filePath,(int)currentSize, (int) totalSize);
                }
            });


            ossClient.asyncPutObject(objectPut,new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.d("AvatarUpload", "onSuccess");

                    String pathUrl = filePath;
                    try{
                        // URLEncoder also turns each slash into %2F, so "avatar/42/42T.jpg"
                        // becomes "avatar%2F42%2F42T.jpg". If encoding throws, the raw key is
                        // kept.
                        pathUrl = URLEncoder.encode(filePath,"UTF-8");
                    }catch (Exception e){}
                    String sourceUrl = "https://" + bucketName + "." + OssConfig.endpoint + "/" + pathUrl;
                    Log.d("AvatarUpload", "sourceUrl:" + sourceUrl);
                    if (listener != null) {
                        int index = sourceUrl.indexOf(OssConfig.endpoint);
                        String endpoint = null;
                        if (sourceUrl != null &&index != -1){
                           // Every occurrence of OssConfig.bucketEndpoint in the URL is replaced
                           // with OssConfig.imageHost. If the endpoint is not found, null is
                           // passed on.
                           endpoint = sourceUrl.replace(OssConfig.bucketEndpoint,OssConfig.imageHost);
                        }
                        Log.d("AvatarUpload","dataUpload onSuccess objectkey " + endpoint);
                        // The raw key goes in the first argument, and the rewritten URL goes in
                        // both the second and the third.
                        listener.onSuccess(filePath,endpoint,endpoint);
                    }
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                                      ServiceException serviceException) {
                    Log.d("AvatarUpload","onFailure");
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        Log.d("AvatarUpload", "clientException message: " + clientExcepion.getMessage().toString());
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.d("AvatarUpload", "ErrorCode:" + serviceException.getErrorCode()
                                + " RequestId:" + serviceException.getRequestId() + " HostId:" + serviceException.getHostId()
                                + " RawMessage:" + serviceException.getRawMessage());
                    }
                    // Client and service failures both end here and report the object key as the
                    // error string.
                    if (listener != null)
                        listener.onFailure(filePath);
                }


            });


        }


    }

    /**
     * A positive uid gives "<avatarFolder>/<uid>/<uid><millis>.jpg", so uid 42 at time T gives
     * "avatar/42/42T.jpg" outside debug mode. A zero or negative uid gives only
     * "<uid><millis>.jpg" at the bucket root, for example "-3T.jpg". Two calls for one uid in the
     * same millisecond produce the same key.
     */
    @Override
    public String getUploadFilePath(int uid) {
        String path = "";
        if (uid > 0) {
            String currenstr = uid+"";
            String millis = String.valueOf(System.currentTimeMillis());
            String filename =  currenstr + millis + ".jpg";
            currenstr = avatarFolder + "/" + String.valueOf(uid) + "/" + filename;
            path += currenstr;
        } else {
            String currenstr = uid+"";
            String millis = String.valueOf(System.currentTimeMillis());
            String filename =  currenstr + millis + ".jpg";
            path +=filename;
        }
        return path;
    }

}
