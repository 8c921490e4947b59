/*
 * Checks where the splash screen leads. With no stored user it starts login. Once a user has been
 * created and saved as current, it starts home, which opens with three fragments: HomeTab visible
 * and the other two hidden. nextScreenAfterTheSplash pins the delay, with nothing started at 2900
 * ms and a start present by 3000 ms.
 */
package com.dormetia.odm.kissfit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.dormetia.odm.kissfit.ui.fragment.HomeTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {

    private Intent nextScreenAfterTheSplash() {
        // Launched as the system launcher would start it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelComeActivity splash = Robolectric.buildActivity(WelComeActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // peek leaves the Intent in place; the get below takes it, so the next call only sees a
        // later start.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void splashOpensLoginWithoutAUserAndHomeWithAStoredOne() {
        assertEquals(LoginActivity.class.getName(), nextScreenAfterTheSplash().getComponent().getClassName());

        UserBase user = new UserBase();
        user.setUserId(7);
        user.setHeight(170);
        // The user is stored in the user table and also saved as current.
        new UserQuery().create(user);
        UserManager.getInstance().saveCurrentUser(user);
        Intent home = nextScreenAfterTheSplash();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        // Home opens with its three tabs, the home tab in front.
        List<Fragment> tabs = Robolectric.buildActivity(HomeActivity.class, home).setup().get()
                .getSupportFragmentManager().getFragments();
        assertEquals(3, tabs.size());
        assertTrue(tabs.get(0) instanceof HomeTab && tabs.get(0).isVisible());
        assertTrue(tabs.get(1).isHidden() && tabs.get(2).isHidden());
    }
}
