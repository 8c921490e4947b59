/*
 * Signs in, closes the home screen, renames the user on the server and expires the account's
 * access tokens, so the old token is refused. Reopening the app through the welcome and home
 * screens must renew the access token and keep the refresh token. Only after that does the new
 * name reach the current user, and the renewed token must then be accepted.
 */
package com.dormetia.odm.kissfit.logic.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.activity.HomeActivity;
import com.dormetia.odm.kissfit.ui.activity.WelComeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshInterceptorTest {

    @Test
    public void anExpiredAccessTokenIsRenewedAndTheCallGoesThrough() throws Exception {
        ScaleRig rig = new ScaleRig();
        ActivityController<HomeActivity> home = rig.logIn();
        // Account snapshot kept so its tokens can be compared with the renewed ones at the end.
        UserBase signedIn = ApiParamsInterceptor.getAccount();
        // The first home screen is taken through pause, stop and destroy before the reopened
        // screens are built.
        home.pause().stop().destroy();
        rig.hostServices();
        rig.post("user/android/edit-info.d", "accessToken", rig.token, "realName", "Annie", "height", "168",
                "birthday", "19900101", "heightUnit", "1", "avatarUrl", "null", "unit", "1");
        rig.server.expireAccessTokens(ScaleRig.EMAIL);
        // With the old access token, the user-info request now gets no reply object.
        assertNull(rig.post("account/android/user-info.d", "accessToken", signedIn.getAccessToken()));

        // The app opens again later: its refresh at start is answered only with a renewed token.
        Robolectric.buildActivity(WelComeActivity.class).setup();
        Robolectric.buildActivity(HomeActivity.class, rig.started(HomeActivity.class)).setup();
        rig.hostServices();
        // The new name shows up only after the startup refresh has gone through.
        ScaleRig.idleUntil("refreshed", () -> "Annie".equals(UserManager.getInstance().getCurrentUser().getRealName()));
        UserBase renewed = ApiParamsInterceptor.getAccount();
        assertNotEquals(signedIn.getAccessToken(), renewed.getAccessToken());
        // Only the access token changes, and the refresh token is reused as it was.
        assertEquals(signedIn.getRefreshToken(), renewed.getRefreshToken());
        assertNotNull(rig.post("account/android/user-info.d", "accessToken", renewed.getAccessToken()));
    }
}
