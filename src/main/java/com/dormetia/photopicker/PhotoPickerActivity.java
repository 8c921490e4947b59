/*
 * Full-screen photo picker that lists the device's photo directories in a dropdown and shows the
 * chosen directory's photos in a staggered grid. Its settings are read from the
 * PickerConfigManager singleton in onCreate. A camera capture, or a tapped photo when only one may
 * be picked, is sent to Crop. The crop result becomes a TImage, which is compressed, and the
 * compressed paths go to the configured take-photo component. The grid and directory adapters
 * share one directory list that the loader callback refills, and scroll speed pauses or resumes
 * Fresco image loading. The activity calls finish right after starting compression.
 */
package com.dormetia.photopicker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.dormetia.photopicker.adapter.PhotoDirectoryAdapter;
import com.dormetia.photopicker.adapter.PhotoGridAdapter;
import com.dormetia.photopicker.entity.PhotoDirectory;
import com.dormetia.photopicker.event.OnPhotoClickListener;
import com.dormetia.photopicker.compress.CompressConfig;
import com.dormetia.photopicker.compress.Compressor.CompressCallback;
import com.dormetia.photopicker.compress.ImageCompressor;
import com.dormetia.photopicker.compress.TImage;
import com.dormetia.photopicker.utils.ImageLoadChecker;
import com.dormetia.photopicker.utils.PermissionUtil;
import com.dormetia.photopicker.utils.PhotoCamera;
import com.dormetia.photopicker.utils.PhotoDirLoader;
import com.dormetia.photopicker.utils.PickerConfigManager;
import com.dormetia.photopicker.utils.UriUtil;
import com.soundcloud.android.crop.Crop;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerActivity extends AppCompatActivity {

    private PhotoPicker pickerConfig;

    private boolean showGif = false;
    /**
     * Upper bound on the visible rows of the directory dropdown, used by adjustHeight.
     */
    public static int COUNT_MAX = 6;

    /**
     * Defaults that onCreate replaces from the picker config.
     */
    private int maxCount = 9;
    private int column = 3;

    private PhotoDirectoryAdapter dirAdapter;
    private PhotoGridAdapter gridAdapter;
    private PhotoCamera photoCamera;

    private List<PhotoDirectory> directories;
    private ListPopupWindow dirPopup;
    /**
     * Vertical scroll distance in pixels per callback above which image loading is paused.
     */
    private int scrollThreshold = 30;

    private TextView titleView;
    private ImageView arrowView;

    private ArrayList<String> originalPhotos;

    private TextView backView;

    /**
     * Records whether the pending crop came from the camera or from the grid, so the crop result
     * is tagged with its source.
     */
    private TImage.FromType fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before content is set, so these calls run ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        // Fresco is initialized only once, with downsampling, before the scroll listener calls
        // into its image pipeline.
        if (!Fresco.hasBeenInitialized()) {
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(getApplicationContext())
                    .setDownsampleEnabled(true)
                    .build();
            Fresco.initialize(getApplicationContext(), config);
        }

        setContentView(R.layout.__picker_activity_photo_picker);

        titleView = (TextView) findViewById(R.id.center_tv);
        backView = (TextView) findViewById(R.id.back_tv);
        arrowView = (ImageView) findViewById(R.id.arrow_iv);

        // PickerConfigManager must already hold the config object; the counts, columns and
        // preselected paths all come from it.
        pickerConfig = PickerConfigManager.getInstance().getPhotoPicker();

        maxCount = pickerConfig.getMaxCount();
        column = pickerConfig.getColumn();
        originalPhotos = pickerConfig.getOrginalPhotos();

        setupViews();
    }

    private void setupViews() {
        // init variables
        directories = new ArrayList<>();

        showGif = pickerConfig.isShowGif();
        boolean showCamera = pickerConfig.isShowCamera();
        boolean previewEnable = pickerConfig.isPreviewEnable();

        setShowGif(showGif);

        // Both adapters receive the same directories list, which is later filled in place, so both
        // see the loaded directories without being given a new list.
        gridAdapter = new PhotoGridAdapter(getActivity(), directories, originalPhotos, column, maxCount);
        gridAdapter.setShowCamera(showCamera);
        gridAdapter.setPreviewEnable(previewEnable);

        Bundle mediaStoreArgs = new Bundle();
        mediaStoreArgs.putBoolean("EXTRA_SHOW_GIF", showGif);
        // The callback replaces the list contents, refreshes both adapters and resizes the
        // dropdown to the new directory count.
        PhotoDirLoader.getPhotoDirs(getActivity(), mediaStoreArgs, new PhotoDirLoader.DirectoriesCallback() {
            @Override
            public void onResultCallback(List<PhotoDirectory> dirs) {
                directories.clear();
                directories.addAll(dirs);
                gridAdapter.notifyDataSetChanged();
                dirAdapter.notifyDataSetChanged();
                adjustHeight();
            }
        });

        photoCamera = new PhotoCamera(getActivity());

        dirAdapter = new PhotoDirectoryAdapter(directories);



        RecyclerView photoRv = (RecyclerView) findViewById(R.id.rv_photos);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(column, StaggeredGridLayoutManager.VERTICAL);
        // When scrolling stops, the layout checks for gaps between spans and moves items to fill
        // them.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        photoRv.setLayoutManager(layoutManager);
        photoRv.setAdapter(gridAdapter);

        dirPopup = new ListPopupWindow(getActivity());
        dirPopup.setWidth(ListPopupWindow.MATCH_PARENT);

        // The dropdown hangs below the title bar and is modal, so it takes all touch input while
        // shown instead of letting taps reach the grid.
        dirPopup.setAnchorView(findViewById(R.id.title_rl));
        dirPopup.setAdapter(dirAdapter);
        dirPopup.setModal(true);
        dirPopup.setDropDownGravity(Gravity.BOTTOM);

        // add listeners
        dirPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the shared directories list; the grid switches to that
                // directory and the title shows its name.
                dirPopup.dismiss();
                PhotoDirectory directory = directories.get(position);
                titleView.setText(directory.getName());

                gridAdapter.setCurrentDirectoryIndex(position);
                gridAdapter.notifyDataSetChanged();
            }
        });
        dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including taps outside the dropdown, so the arrow
                // always matches the dropdown state.
                arrowView.setImageResource(R.drawable.lsq_style_default_arrow_down);

            }
        });
        gridAdapter.setOnPhotoClickListener(new OnPhotoClickListener() {
            @Override
            public void onClick(View v, int position, boolean showCamera) {
                // Only single-photo mode acts on a tap. The first selected path becomes
                // photoCamera's current photo and is cropped square into a new URI. An empty
                // selection is ignored, and with more than one photo allowed nothing happens here.
                if(maxCount == 1){
                    ArrayList<String> selectedPhotos = getPhotoGridAdapter().getSelectedPhotoPaths();
                    if(selectedPhotos.isEmpty())return;
                    try {
                        photoCamera.setCurrentPhotoPath(selectedPhotos.get(0));
                        Crop.of(photoCamera.getCurrentUri(), photoCamera.getNewUri())
                                .withAspect(1, 1)
                                .start(PhotoPickerActivity.this);
                        fromType = TImage.FromType.OTHER;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        gridAdapter.setOnCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast only warns. The camera is launched only while the camera permission is
                // held (the manifest declares it, so the capture intent throws without it); else it
                // is requested and the answer reaches onRequestPermissionsResult.
                if (!isCameraUseable()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.tip_allow_camera_permission), Toast.LENGTH_LONG).show();
                }
                if (PermissionUtil.checkCameraPermission(getActivity())) {
                    launchCamera();
                }

            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the dropdown, showing it only while the activity is not finishing. Its
                // height is recomputed first so it fits the current directory count.
                if(dirPopup.isShowing()){
                    dirPopup.dismiss();
                }else if(!getActivity().isFinishing()){
                    adjustHeight();
                    dirPopup.show();
                    arrowView.setImageResource(R.drawable.lsq_style_default_arrow_up);
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        photoRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reaching the idle state resumes loading even after a fast scroll paused it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    resumeImageLoading();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // With the threshold at 30, a dy of 45 pauses Fresco's pipeline and a dy of 10
                // resumes it.
                if (Math.abs(dy) > scrollThreshold) {
                    Fresco.getImagePipeline().pause();
                } else {
                    resumeImageLoading();
                }
            }
        });
    }

    /**
     * Request code 1 is what onActivityResult matches for a capture. A failure to build the
     * capture intent and a missing camera app both end in the same failure toast.
     */
    private void launchCamera() {
        try {
            startActivityForResult(photoCamera.dispatchTakePictureIntent(), 1);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.__picker_camera_failed), Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.__picker_camera_failed), Toast.LENGTH_LONG).show();
        }
    }

    private void resumeImageLoading() {
        // Resumes only when ImageLoadChecker allows loading for this activity, so a pause can
        // outlast the scroll.
        if (ImageLoadChecker.canLoadImage(this)) {
            Fresco.getImagePipeline().resume();
        }
    }

    /**
     * Probes the default camera by opening it and writing back its own parameters. Any exception
     * gives false, including the one raised when Camera.open returns null on a device without a
     * back-facing camera. The camera is released whenever it was opened, so the real capture can
     * open it later.
     */
    public static boolean isCameraUseable() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }

        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }


    /**
     * 调整目录弹窗的高度
     */
    public void adjustHeight() {
        // Caps the dropdown at COUNT_MAX rows times the item height: 10 directories give 6 rows, 3
        // give 3, and 0 gives a height of 0. Returns early while the adapter or the popup does not
        // exist yet.
        if (null == dirAdapter) return;
        int count = dirAdapter.getCount();
        count = count < COUNT_MAX ? count : COUNT_MAX;
        if (null == dirPopup) return;
        dirPopup.setHeight(count * getResources().getDimensionPixelOffset(R.dimen.__picker_item_directory_height));

    }

    public PhotoPickerActivity getActivity() {
        return this;
    }

    /**
     * Builds the default compression config with the picker's size limit and uses the larger of
     * its max width and height as the pixel limit: 1080 by 1920 gives 1920.
     */
    public CompressConfig getCompressConfig() {
        CompressConfig compressConfig = CompressConfig.ofDefaultConfig();
        compressConfig.setMaxSize(pickerConfig.getMaxSize());
        int max = pickerConfig.getMaxWidth() > pickerConfig.getMaxHeight() ? pickerConfig.getMaxWidth() : pickerConfig.getMaxHeight();
        compressConfig.setMaxPixel(max);
        compressConfig.enableReserveRaw(true);
        return compressConfig;
    }


    public PhotoGridAdapter getPhotoGridAdapter() {
        return gridAdapter;
    }

    public boolean isShowGif() {
        return showGif;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1
                && resultCode == RESULT_OK) {
            // Builds photoCamera if it is absent, so the crop call has a helper to read both URIs
            // from.
            if (photoCamera == null) {
                photoCamera = new PhotoCamera(getActivity());
            }
            try {
                Crop.of(photoCamera.getCurrentUri(), photoCamera.getNewUri())
                        .withAspect(pickerConfig.getAspectX(), pickerConfig.getAspectY())
                        .start(this);
                fromType = TImage.FromType.CAMERA;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK){
            TImage tImage = TImage.of(UriUtil.getFilePathWithUri(photoCamera.getCurrentUri(), this),fromType);
            tImage.setCropped(true);

            takeResult(tImage);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Only the first grant result is checked. The camera and storage requests relaunch the
        // camera once both storage and camera permissions are held.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case PermissionUtil.REQUEST_CAMERA:
                case PermissionUtil.REQUEST_STORAGE:
                    if (PermissionUtil.checkWriteStoragePermission(this)
                            && PermissionUtil.checkCameraPermission(this)) {
                        launchCamera();
                    }
                    break;
            }
        }
    }


    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
    }

    /**
     * Wraps the single image in a list for the compressor. On success, the compressed paths are
     * passed on only if a take-photo component is set; a null or empty result is dropped.
     */
    public void takeResult(TImage image) {

        ArrayList<TImage> images = new ArrayList<TImage>();
        images.add(image);

        ImageCompressor.of(this,getCompressConfig(),images,new CompressCallback() {
            @Override
            public void onCompressSuccess(ArrayList<TImage> images) {
                if (images == null || images.isEmpty()) {
                    return;
                }
                ArrayList<String> pathList = new ArrayList<String>();
                for (TImage image : images) {
                    pathList.add(image.getCompressPath());
                }
                if (PickerConfigManager.getInstance().getTakePhotoComponent() != null){
                    PickerConfigManager.getInstance().getTakePhotoComponent().onTakeResult(pathList);
                }
            }

            @Override
            public void onCompressFailed(ArrayList<TImage> images, String msg) {
                // This activity has finished by now, so the application context shows the failure.
                Toast.makeText(getApplicationContext(), getString(R.string.__picker_compress_failed), Toast.LENGTH_LONG).show();
            }
        }).compress();

        // finish is called as soon as compress() returns, not from either callback.
        finish();
    }

}
