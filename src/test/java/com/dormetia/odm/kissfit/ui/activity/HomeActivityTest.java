/*
 * Checks the double-back exit on the home screen. The first back only shows the exit toast. An
 * immediate second back must finish every activity listed in MainApplication.mAllTaskActivityArray
 * and call System.exit(0). A SecurityManager that refuses exit turns that call into a
 * SecurityException the test catches. The manager is cleared in finally.
 */
package com.dormetia.odm.kissfit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.KeyEvent;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Sends DOWN and then UP, as a real key press does.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void twoBacksWithinTwoSecondsCloseEveryActivityAndEndTheProcess() throws Exception {
        ScaleRig rig = new ScaleRig();
        HomeActivity home = rig.logIn().get();
        // Takes a copy so that the final check still covers every activity even if the list
        // changes during exit.
        List<Activity> open = new ArrayList<>(MainApplication.mAllTaskActivityArray);
        assertTrue(open.contains(home));
        back(home);
        assertEquals(home.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        // The first back leaves the screen open.
        assertFalse(home.isFinishing());

        // The app ends the process with System.exit(0): refused here (JDK 17 still lets a test set a
        // SecurityManager), so the test JVM lives on and sees the call.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(home);
            // Reached only if the second back returned without calling exit.
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // Each activity must already be finishing when exit is refused, so closing happens before
        // exit is called.
        for (Activity a : open) {
            assertTrue(a + " closed", a.isFinishing());
        }
    }
}
