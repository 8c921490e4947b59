/*
 * Turns a local image file into the network path of an uploaded avatar. uploadAvatar wraps the
 * work in a Flowable. On subscription it reads the file and hands the bytes and the current user
 * id to the shared OssManager through uploadAvatarImage. The listener's success becomes onNext,
 * and its failure becomes a toast plus onError.
 */
package com.dormetia.odm.kissfit.logic.image;

import android.app.Activity;
import android.widget.Toast;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.image.oss.BlucktType;
import com.dormetia.odm.kissfit.logic.image.oss.OssManager;
import com.dormetia.odm.kissfit.logic.image.oss.listener.UploadListener;
import com.dormetia.odm.kissfit.ui.basic.ActivityHandlerManager;

import org.apache.commons.io.FileUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;

import java.io.File;
import java.io.IOException;

public class AvatarUploader {

  /**
   * Filled lazily by getInstance from the holder class, whose static field builds the single
   * instance when the holder is first loaded.
   */
  private static AvatarUploader instance;
    public OssManager ossManager = null;
  /**
   * The storage manager exists only if an activity was on top when the instance was built.
   * Otherwise ossManager stays null, and uploadAvatarImage makes no upload and calls no listener.
   */
  public AvatarUploader() {
      Activity activity = ActivityHandlerManager.getInstance().getTopActivity();
      if (activity != null){
      ossManager = new OssManager(activity.getApplicationContext());
      ossManager.init();
    }
  }

    private static AvatarUploader createInstance() {
        return AvatarUploader.InstanceHolder.instance;
    }

    public static AvatarUploader getInstance() {
        if (instance == null) {
            instance = createInstance();
        }
        return instance;
    }

    private static class InstanceHolder {
        private static AvatarUploader instance = new AvatarUploader();
    }

  public Flowable<String> uploadAvatar(final String path) {
    return Flowable.create(new FlowableOnSubscribe<String>() {
      @Override
      public void subscribe(final FlowableEmitter<String> emitter) throws IOException {
        // A read failure throws IOException out of subscribe, and Flowable.create delivers it to
        // the subscriber as an error.
        byte[] imageBytes = FileUtils.readFileToByteArray(new File(path));
          int uid = UserManager.getInstance().getCurrentUId();
          uploadAvatarImage(imageBytes, uid, new UploadListener() {
              @Override
              public void onProgress(String key, int currentSize, int totalSize) {

              }
              @Override
              public void onSuccess(String key, String netPath, String fullPath) {

                  emitter.onNext(netPath);
              }
              @Override
              public void onFailure(String errCode) {
                  // The toast is posted through the handler manager rather than shown directly,
                  // and only while the top activity is alive; onError is emitted either way.
                  final Activity activity = ActivityHandlerManager.getInstance().getTopActivity();
                  if (activity != null && !activity.isFinishing()) {
                      ActivityHandlerManager.getInstance().postRunnableToHandler(new Runnable() {
                          @Override
                          public void run() {
                              Toast.makeText(activity, activity.getString(R.string.noNetwork), Toast.LENGTH_SHORT).show();
                          }
                      });
                  }
                  emitter.onError(new Exception(errCode));
              }
          }
          , BlucktType.avatar);
      }
      }, BackpressureStrategy.BUFFER);
  }

    public void uploadAvatarImage(byte[] data, int uId, UploadListener callback, BlucktType type) {
        if (ossManager != null) {
            ossManager.dataUpload(data, uId, type, callback);
        }
    }

}
