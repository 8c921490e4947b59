package com.dormetia.odm.kissfit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {

    private String nextScreenAfterTheSplash() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        WelComeActivity splash = Robolectric.buildActivity(WelComeActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensLoginWithoutAUserAndHomeWithAStoredOne() {
        assertEquals(LoginActivity.class.getName(), nextScreenAfterTheSplash());

        UserBase user = new UserBase();
        user.setUserId(7);
        user.setHeight(170);
        new UserQuery().create(user);
        UserManager.getInstance().saveCurrentUser(user);
        assertEquals(HomeActivity.class.getName(), nextScreenAfterTheSplash());
    }
}
