/*
 * Runs the photo picker end to end with native graphics, so bitmaps are really encoded and
 * decoded. The first test puts one JPEG into the FakeMedia provider, starts the picker through the
 * PhotoPicker builder, and taps the photo. It answers the crop request with a square JPEG and
 * checks that the listener gets one compressed file within the size and height limits. The second
 * test hands an empty cropped file straight to takeResult and checks that the failure is shown as
 * a toast and nothing reaches the listener. Background work is awaited with idleUntil, which mixes
 * real sleeps with main-looper idling.
 */
package com.dormetia.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.dormetia.photopicker.compress.TImage;
import com.dormetia.photopicker.listener.OnTakePhotoListener;
import com.dormetia.photopicker.stub.FakeMedia;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPickerActivityTest {

    /**
     * Opaque random pixels from a fixed seed give a reproducible image that JPEG cannot shrink
     * much. At quality 95 the file stays large, so the later size limit really makes the
     * compressor work.
     */
    private static File writeJpeg(File file, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0x1000000));
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Polls up to 1000 times, 10 ms apart, for about ten seconds in all. The sleep gives worker
     * threads real time, and each idle runs what they posted to the main thread. The final assert
     * fails the test if the condition never held.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aGalleryPhotoIsCroppedAndCompressedWithinTheLimits() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = writeJpeg(new File(host.getFilesDir(), "IMG_1.jpg"), 1600, 1200);
        // The provider is registered under the MediaStore authority, so the picker's image query
        // reads the row inserted below.
        Robolectric.setupContentProvider(FakeMedia.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        row.put(MediaStore.Images.Media.BUCKET_ID, "1");
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.Images.Media.DATE_ADDED, 1L);
        host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        final ArrayList<String> taken = new ArrayList<>();
        // Limits are one photo, four grid columns, at most 25600 bytes and 320 pixels high; the
        // listener collects the paths handed back at the end.
        PhotoPicker.builder().setPhotoCount(1).setGridColumnCount(4).setMaxSize(25600).setMaxHeight(320)
                .setTakePhotoComponent(new OnTakePhotoListener() {
                    @Override
                    public void onTakeResult(ArrayList<String> photos) {
                        taken.addAll(photos);
                    }
                }).start(host);
        // The builder only starts an intent from the host; since Robolectric does not launch
        // activities, the picker is built here from that intent.
        final PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rv_photos);
        // Waits for two adapter items, with the photo at position 1, and for that item's view
        // holder to be laid out so it can be clicked.
        idleUntil(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);

        // Tapping the photo opens the square crop on it.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop request points at the original file and carries Crop's request code, so the
        // answer comes back through the picker's own crop handling.
        assertEquals(Uri.fromFile(photo), crop.intent.getData());

        // The crop writes its square result where it was told and answers as the host would.
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped result is a 1200 by 1200 JPEG written to the output path the request asked
        // for.
        writeJpeg(new File(output.getPath()), 1200, 1200);
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // Compression runs off the main thread; the listener being called marks the end of the
        // flow.
        idleUntil(() -> !taken.isEmpty());

        assertEquals(1, taken.size());
        File compressed = new File(taken.get(0));
        assertTrue(compressed.getName().startsWith("compress_"));
        // The file must be non-empty and no larger than the 25600-byte limit.
        assertTrue(compressed.length() > 0 && compressed.length() <= 25600);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(compressed.getPath(), bounds);
        // Only the bounds are decoded; a longest side of 320 means the square 1200 crop was scaled
        // down to the 320 maximum on both sides.
        assertEquals(320, Math.max(bounds.outWidth, bounds.outHeight));
        // Delivering the result also finishes the picker.
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aCroppedPhotoThatCannotBeCompressedIsReported() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Robolectric.setupContentProvider(FakeMedia.class, MediaStore.AUTHORITY);
        final ArrayList<String> taken = new ArrayList<>();
        PhotoPicker.builder().setPhotoCount(1).setMaxSize(25600).setMaxHeight(320)
                .setTakePhotoComponent(taken::addAll).start(host);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The crop answered OK but left an empty file.
        File cropped = new File(host.getCacheDir(), "cropped.jpg");
        // The file exists but holds no image data, so there is nothing to decode.
        cropped.createNewFile();

        // The crop result is handed over directly as a TImage of another source type, skipping the
        // grid and crop steps.
        picker.takeResult(TImage.of(cropped.getPath(), TImage.FromType.OTHER));
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(picker.getString(R.string.__picker_compress_failed), ShadowToast.getTextOfLatestToast());
        // Nothing is delivered when compression fails.
        assertTrue(taken.isEmpty());
    }
}
