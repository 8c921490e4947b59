/*
 * Checks the avatar upload from the "me" tab, first with a failing upload and then with a working
 * one. The test routes the storage SDK's traffic to the rig's server through the JVM proxy
 * properties, makes the window visible so Fresco loads images, and writes a small file to the
 * cache directory. `pick` drives the flow: it taps the avatar, confirms the photo picker opened,
 * and passes the file's path to the take-photo callback. After the successful upload, the stored
 * object and the resulting URL are checked in the current user, the local database, the server's
 * user info and the avatar view.
 */
package com.dormetia.odm.kissfit.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.activity.HomeActivity;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.dormetia.photopicker.PhotoPickerActivity;
import com.dormetia.photopicker.utils.PickerConfigManager;
import com.facebook.drawee.view.DraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MeTabAvatarTest {
    private ScaleRig rig;
    private HomeActivity home;

    /** Taps the avatar, which opens the photo picker, and takes the photo the picker hands back. */
    private void pick(File photo) {
        // Opening the picker and the `started` check come first, and only then is the result
        // delivered to the callback registered with PickerConfigManager.
        home.findViewById(R.id.avatar_iv).performClick();
        rig.started(PhotoPickerActivity.class);
        PickerConfigManager.getInstance().getTakePhotoComponent().onTakeResult(new ArrayList<>(Collections.singletonList(photo.getPath())));
    }

    @Test
    public void aPickedPhotoIsUploadedToTheBucketAndBecomesTheAvatar() throws Exception {
        rig = new ScaleRig();
        // The OSS SDK names the bucket in the host (en-init-odm.oss-us-east-1.aliyuncs.com): the
        // replacement server takes those requests as the HTTP(S) proxy; localhost stays direct.
        String port = String.valueOf(new URL(rig.baseUrl).getPort());
        // The proxy properties must be set before `logIn`, so every client built during login
        // already uses them.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "localhost");
            System.setProperty(scheme + ".proxyPort", port);
        }
        home = rig.logIn().get();
        // Robolectric leaves the window hidden, so Fresco would load nothing: show it as Android does.
        ReflectionHelpers.callInstanceMethod(home.getWindow().getDecorView().getParent(), "dispatchAppVisibility",
                ClassParameter.from(boolean.class, true));
        home.findViewById(R.id.id_me_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File photo = new File(home.getCacheDir(), "picked.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);

        // With no buckets known to the server the upload is refused. The app should close its
        // loading dialog, show the no-network toast and leave the avatar URL null.
        rig.server.buckets.clear(); // the upload fails
        pick(photo);
        ScaleRig.idleUntil("loading closed after the failure", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
        assertNull(UserManager.getInstance().getCurrentUser().getAvatarUrl());

        // Only this bucket name is accepted, so the second pick must store its object under it.
        rig.server.buckets.add("en-init-odm");
        pick(photo);
        ScaleRig.idleUntil("uploaded and saved", () -> UserManager.getInstance().getCurrentUser().getAvatarUrl() != null
                && UserManager.getInstance().getCurrentUser().isSyncCloud());
        // Only the first stored object is read, which assumes this upload is the only object on
        // the server.
        Map.Entry<String, byte[]> stored = rig.server.objects().entrySet().iterator().next();
        assertArrayEquals(bytes, stored.getValue());
        // URLEncoder also encodes the slashes in the object key as %2F. The expected URL therefore
        // keeps the whole key after the bucket prefix as one encoded path segment.
        String url = "https://en-init-odm.oss-us-east-1.aliyuncs.com/" + URLEncoder.encode(stored.getKey().substring("en-init-odm/".length()), "UTF-8");
        assertTrue(stored.getKey().startsWith("en-init-odm/avatar/" + rig.userId + "/"));
        assertEquals(url, UserManager.getInstance().getCurrentUser().getAvatarUrl());
        assertEquals(url, new UserQuery(1, new Object[]{rig.userId}).queryOne(UserBase.class).getAvatarUrl());
        assertEquals(url, rig.post("account/android/user-info.d", "accessToken", rig.token).getJSONObject("userinfo").getString("avatarUrl"));
        // The DraweeView controller's string form includes "uri=...,", so the check shows the view
        // was pointed at the new URL.
        assertTrue(String.valueOf(((DraweeView<?>) home.findViewById(R.id.avatar_iv)).getController()).contains("uri=" + url + ","));
        // The loading dialog stays open until Fresco has fetched the image, which depends on the
        // window having been made visible above.
        ScaleRig.idleUntil("loading closed once the image is fetched", () -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
