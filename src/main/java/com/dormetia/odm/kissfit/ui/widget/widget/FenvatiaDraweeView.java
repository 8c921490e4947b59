/*
 * Shows images through Fresco from a url string or a resource id. Placeholder, failure image,
 * circular rounding and a progress bar can be set on the view's drawee hierarchy. The plain
 * displayImage overloads hand a Uri to setImageURI. The callback overload builds its own
 * controller, whose listener reports the outcome to an ImageDownloadCallback. Success reports are
 * de-duplicated by image id in a map that lives as long as the view.
 */
package com.dormetia.odm.kissfit.ui.widget.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.HashMap;

public class FenvatiaDraweeView extends SimpleDraweeView {
    private ControllerListener controllerListener;
    /**
     * Holds the ids whose final image was already reported. The value 1 is only a marker, and
     * entries are never removed, so each id reports success at most once per view.
     */
    private HashMap<String, Integer> reportedIds = new HashMap<>();

    public FenvatiaDraweeView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public FenvatiaDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public FenvatiaDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public FenvatiaDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Unlike the other constructors, this one does not set a transparent background.
     */
    public FenvatiaDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    private Uri parseUri(String imageUrl) {
        // The concatenation turns a null url into the text "null", so Uri.parse never receives
        // null.
        return Uri.parse("" + imageUrl);
    }

    public void displayImage(int resId) {
        displayImage("res:///" + resId);
    }

    public void displayImage(String imageUrl) {
        setImageURI(parseUri(imageUrl));
    }

    /**
     * Placeholder and failure image are set on the view's hierarchy, so they stay for later loads
     * until replaced.
     */
    public void displayImage(String imageUrl, int placeHolderResId, int failResId) {
        setPlaceholderImage(placeHolderResId);
        setFailureImage(failResId);
        setImageURI(parseUri(imageUrl));
    }

    public void displayImage(String imageUrl, int placeHolderResId, int failResId, final ImageDownloadCallback callback) {
        setPlaceholderImage(placeHolderResId);
        setFailureImage(failResId);
        // A null url reports failure at once and starts no request. The previous controller is
        // dropped, so the placeholder applied above shows instead of the previous image.
        if (imageUrl == null) {
            setController(null);
            if (callback != null)
                callback.onImageDownloadComplete(false);
            return;
        }

        // Each call replaces this field with a new listener tied to this call's callback.
        // setController below swaps out the controller that held the previous listener.
        controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // Failure is reported every time it happens, unlike success.
                if (callback != null)
                    callback.onImageDownloadComplete(false);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                // report success only the first time an image id is loaded
                if (!reportedIds.containsKey(id)) {
                    if (callback != null)
                        callback.onImageDownloadComplete(true);
                    reportedIds.put(id, 1);
                }
            }
        };

        // A dedicated controller is built so that the listener can be attached to the load.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
            .setControllerListener(controllerListener)
            .setUri(parseUri(imageUrl))
            .build();
        setController(draweeController);
    }

    public void setFailureImage(int failResId) {
        // Both -1 and 0 mean "none" and leave the current failure image in place.
        if (failResId != -1 && failResId != 0) {
            getHierarchy().setFailureImage(getResources().getDrawable(failResId));
        }
    }

    public void setIsCircle(boolean isCircle) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        // Reusing the existing params keeps their other rounding settings. New RoundingParams are
        // created only when none are set.
        RoundingParams roundingParams = hierarchy.getRoundingParams() != null ? hierarchy.getRoundingParams() : new RoundingParams();
        roundingParams.setRoundAsCircle(isCircle);
        hierarchy.setRoundingParams(roundingParams);
    }

    public void setPlaceholderImage(int placeHolderResId) {
        if (placeHolderResId != -1 && placeHolderResId != 0) {
            getHierarchy().setPlaceholderImage(placeHolderResId);
        }
    }

    public void setProgressBarImage() {
        getHierarchy().setProgressBarImage(new ProgressBarDrawable());
    }

    public interface ImageDownloadCallback {
        void onImageDownloadComplete(boolean isSucceed);
    }
}
