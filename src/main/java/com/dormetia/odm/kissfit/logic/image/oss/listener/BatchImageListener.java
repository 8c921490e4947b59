/*
 * Callback for a batch of image uploads: success returns the uploaders as a keyed map or an
 * ordered list, and failure returns a message.
 */
package com.dormetia.odm.kissfit.logic.image.oss.listener;

import com.dormetia.odm.kissfit.logic.image.oss.upload.BaseImageUploader;

import java.util.ArrayList;
import java.util.HashMap;

public interface BatchImageListener {

    void onSuccess(HashMap<String, BaseImageUploader> imageUploaderHashMap);
    void onSuccess(ArrayList<BaseImageUploader> imageUploaderArrayList);
    void onFailure(String errorMsg);

}
