/*
 * Checks the activity bookkeeping shared through MainApplication.mAllTaskActivityArray and
 * ActivityHandlerManager. A recreated screen stays listed once. exitApp with false finishes every
 * screen, and posting to the handler still works when the app is opened again.
 * closeProgressActivity(false) finishes every screen and empties the list. WebActivity showing
 * about:blank serves as a plain screen.
 */
package com.dormetia.odm.kissfit.ui.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.ui.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BasicActivityTest {

    private static ActivityController<WebActivity> page() {
        // A blank page, so nothing is loaded.
        return Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("webUrl", "about:blank")).setup();
    }

    @Test
    public void aRecreatedScreenIsListedOnceAndAnExitWithoutKillLetsTheReopenedAppRunItsTasks() {
        ActivityController<WebActivity> page = page();
        page.recreate(); // rotation: destroyed without finish()
        // Exactly one entry, the recreated instance.
        assertEquals(Collections.singletonList(page.get()), MainApplication.mAllTaskActivityArray);

        WebActivity second = page().get();
        // With false the process keeps running, so the assertions after this still execute.
        ActivityHandlerManager.getInstance().exitApp(second, false);
        assertTrue(page.get().isFinishing() && second.isFinishing());

        page(); // the app is opened again in the same process
        boolean[] ran = {false};
        // The runnable must run after the app is reopened in the same process.
        ActivityHandlerManager.getInstance().postRunnableToHandler(() -> ran[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);

        WebActivity other = page().get();
        MainApplication.closeProgressActivity(false); // log-out closes every screen
        // Both conditions: the screen is finishing and the shared list is empty.
        assertTrue(other.isFinishing() && MainApplication.mAllTaskActivityArray.isEmpty());
    }
}
