/*
 * Lists the photo paths of one album, chosen by currentDirectoryIndex, as a RecyclerView grid of
 * square cells sized from the screen width. When showCamera is set, position 0 is the camera tile
 * and every photo position is shifted by one, so position p shows photo p - cameraOffset(). Photo
 * taps edit selectedPhotos, a copy of the original selection that the caller reads back through
 * getSelectedPhotoPaths. Camera taps go only to onCameraClickListener. The setters do not notify
 * the RecyclerView, so the caller must refresh it after changing the album or the camera tile.
 */
package com.dormetia.photopicker.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormetia.photopicker.R;
import com.dormetia.photopicker.entity.PhotoDirectory;
import com.dormetia.photopicker.event.OnPhotoClickListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The photos of the current album as square cells, the camera tile first when shown.
 * The selection is updated before the click listener runs; with a maximum of one a tap always
 * makes that photo the only selection.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids that onCreateViewHolder uses to choose the layout.
     */
    private static final int TYPE_CAMERA = 100;
    private static final int TYPE_PHOTO = 101;

    private List<PhotoDirectory> directories;
    private ArrayList<String> selectedPhotos;
    private int maxCount;
    private int imageSize;
    private int currentDirectoryIndex = 0;
    private boolean showCamera = true;
    private boolean previewEnable = false;
    private OnPhotoClickListener onPhotoClickListener;
    private View.OnClickListener onCameraClickListener;

    public PhotoGridAdapter(Context context, List<PhotoDirectory> directories, ArrayList<String> originalPhotos,
                            int column, int maxCount) {
        this.directories = directories;
        // Copied, so taps never change the caller's list.
        this.selectedPhotos = new ArrayList<>(originalPhotos);
        this.maxCount = maxCount;
        // One column's share of the screen width, e.g. 1080 / 3 = 360 px; used for both the cell
        // height and the decode size.
        this.imageSize = context.getResources().getDisplayMetrics().widthPixels / column;
    }

    private List<String> getCurrentPhotos() {
        if (directories.isEmpty()) {
            // With no albums the grid shows only the camera tile, if it is enabled.
            return Collections.emptyList();
        }
        return directories.get(currentDirectoryIndex).getPhotoPaths();
    }

    private int cameraOffset() {
        return showCamera ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @Override
    public int getItemCount() {
        // Example: 20 photos with the camera gives 21 positions.
        return getCurrentPhotos().size() + cameraOffset();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_CAMERA ? R.layout.__picker_item_camera : R.layout.__picker_item_photo;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // Setting the height to a column's width makes each cell square.
        itemView.getLayoutParams().height = imageSize;
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(itemView) {
        };
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, since the holder may have moved since it was
                // bound. NO_POSITION means a layout is pending, and the tap is dropped.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (getItemViewType(position) == TYPE_CAMERA) {
                    // The camera listener must be set before any tap, because it is called without
                    // a check.
                    onCameraClickListener.onClick(v);
                    return;
                }
                // Example: with the camera shown, position 1 is photo 0.
                String path = getCurrentPhotos().get(position - cameraOffset());
                if (maxCount == 1) {
                    selectedPhotos.clear();
                    selectedPhotos.add(path);
                } else if (selectedPhotos.contains(path)) {
                    selectedPhotos.remove(path);
                } else if (selectedPhotos.size() < maxCount) {
                    selectedPhotos.add(path);
                }
                // showCamera is passed along so the listener can map the position back to a photo
                // index.
                onPhotoClickListener.onClick(v, position, showCamera);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_CAMERA) {
            // The camera tile has nothing to bind.
            return;
        }
        String path = getCurrentPhotos().get(position - cameraOffset());
        // The photo layout's root must be a SimpleDraweeView for this cast.
        SimpleDraweeView photoView = (SimpleDraweeView) holder.itemView;
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                .setResizeOptions(new ResizeOptions(imageSize, imageSize))
                .build();
        photoView.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(photoView.getController())
                .setImageRequest(request)
                .build());
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setPreviewEnable(boolean previewEnable) {
        this.previewEnable = previewEnable;
    }

    public void setCurrentDirectoryIndex(int currentDirectoryIndex) {
        this.currentDirectoryIndex = currentDirectoryIndex;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
        this.onPhotoClickListener = onPhotoClickListener;
    }

    public void setOnCameraClickListener(View.OnClickListener onCameraClickListener) {
        this.onCameraClickListener = onCameraClickListener;
    }

    public ArrayList<String> getSelectedPhotoPaths() {
        // Returns the live list, so later taps keep changing what the caller holds.
        return selectedPhotos;
    }
}
