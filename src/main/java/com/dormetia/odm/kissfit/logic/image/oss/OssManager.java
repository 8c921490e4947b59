/*
 * Configures and owns the object storage client used for uploads. init prepares a token-based
 * credential provider and client settings: 15 second connect and socket timeouts, up to 5
 * concurrent requests, and 2 retries. On the first avatar upload, dataUpload builds the OSSClient
 * and the oss.upload AvatarUploader from those settings and then reuses that uploader. This means
 * init has to run before the first upload; other bucket types are ignored.
 */
package com.dormetia.odm.kissfit.logic.image.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.dormetia.odm.kissfit.logic.image.oss.listener.UploadListener;
import com.dormetia.odm.kissfit.logic.image.oss.upload.AvatarUploader;

public class OssManager {

  private OSSCredentialProvider credentialProvider;
  private ClientConfiguration clientConfiguration;

  private  OSS ossClient = null;

  private int     connectionTimeout  = 15 * 1000;
  private int     socketTimeout      = 15 * 1000;
  private int     maxConcurrentRequests = 5;

  private Context context;
  private AvatarUploader uploader;

  public OssManager(Context context) {
    this.context = context;
  }

  public void init() {

    // The guard only checks ossClient, which init itself never sets, so repeated calls before the
    // first upload rebuild the provider and configuration.
    if (ossClient == null) {

      credentialProvider = new OssTokenProvider();

      clientConfiguration = new ClientConfiguration();
      clientConfiguration.setConnectionTimeout(connectionTimeout);
      clientConfiguration.setSocketTimeout(socketTimeout);
      clientConfiguration.setMaxConcurrentRequest(maxConcurrentRequests);
      clientConfiguration.setMaxErrorRetry(2);
    }
  }


  /**
   * The client is created once, together with the uploader, and the listener is passed straight
   * through to each asynchronous upload.
   */
  public void dataUpload(byte[] data, int uId, BlucktType bType, UploadListener listener) {
    if (bType == BlucktType.avatar) {
      if (uploader == null) {
        ossClient = new OSSClient(context, OssConfig.endpoint, credentialProvider, clientConfiguration);
        uploader = new AvatarUploader(context, ossClient);
        uploader.asyncUploadFile(uId, data, listener);
      } else {
        uploader.asyncUploadFile(uId, data, listener);
      }
    }
  }

  protected static String TAG = "OssManager";

  public void unInit() {
    ossClient = null;
    context = null;
  }

}
