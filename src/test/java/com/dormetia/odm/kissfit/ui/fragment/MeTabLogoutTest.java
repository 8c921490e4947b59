/*
 * Checks that logging out from the "me" tab needs a confirmation. The test opens the tab and taps
 * logout, then checks the dialog title. Cancel must leave the activity running and the user signed
 * in. A second tap followed by OK must reset the current user id to 0, end the login, finish
 * HomeActivity and start LoginActivity.
 */
package com.dormetia.odm.kissfit.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.ui.activity.HomeActivity;
import com.dormetia.odm.kissfit.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MeTabLogoutTest {

    @Test
    public void afterTheConfirmationTheStoredUserIsClearedAndTheLoginScreenOpens() throws Exception {
        ScaleRig rig = new ScaleRig();
        HomeActivity home = rig.logIn().get();
        home.findViewById(R.id.id_me_layout).performClick();
        // Idling the main looper lets the tab switch finish before the logout row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.logout_ll).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.exit_login), ((TextView) confirm.findViewById(R.id.id_name_tv)).getText().toString());
        confirm.findViewById(R.id.id_cancel_tv).performClick();
        assertFalse(home.isFinishing());
        // The stored user id is unchanged, which shows cancel did not clear anything.
        assertEquals(rig.userId, UserManager.getInstance().getCurrentUId());

        home.findViewById(R.id.logout_ll).performClick();
        // `getLatestDialog` now returns the dialog from the second tap, not the one cancelled
        // above.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_ok_tv).performClick();
        assertEquals(0, UserManager.getInstance().getCurrentUId());
        assertFalse(UserManager.getInstance().isLogin());
        assertTrue(home.isFinishing());
        rig.started(LoginActivity.class);
    }
}
