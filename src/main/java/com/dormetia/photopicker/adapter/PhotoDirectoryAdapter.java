/*
 * Fills the album list from the PhotoDirectory list it was given, which is held by reference and
 * not copied. Each row shows the album's cover through Fresco, its name, and a count of its photo
 * paths. Row views are inflated only when the list offers none to reuse, and are then rebound for
 * each position.
 */
package com.dormetia.photopicker.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormetia.photopicker.R;
import com.dormetia.photopicker.entity.PhotoDirectory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.List;

/**
 * Rows of the album popup: cover, name and number of photos.
 */
public class PhotoDirectoryAdapter extends BaseAdapter {

    private List<PhotoDirectory> directories;

    public PhotoDirectoryAdapter(List<PhotoDirectory> directories) {
        this.directories = directories;
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public PhotoDirectory getItem(int position) {
        return directories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.__picker_item_directory, parent, false);
        }
        PhotoDirectory directory = getItem(position);
        SimpleDraweeView coverView = (SimpleDraweeView) convertView.findViewById(R.id.iv_dir_cover);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_dir_name);
        TextView countView = (TextView) convertView.findViewById(R.id.tv_dir_count);
        if (directory.getCoverPath() != null) {
            // The cover is decoded at the row height in both directions, which keeps the bitmap
            // near the size shown.
            int size = parent.getResources().getDimensionPixelSize(R.dimen.__picker_item_directory_height);
            coverView.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(coverView.getController())
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(directory.getCoverPath())))
                            .setResizeOptions(new ResizeOptions(size, size)).build())
                    .build());
        }
        nameView.setText(directory.getName());
        // The count string is filled with the number of photo paths in the album.
        countView.setText(parent.getContext().getString(R.string.__picker_image_count, directory.getPhotoPaths().size()));
        return convertView;
    }
}
