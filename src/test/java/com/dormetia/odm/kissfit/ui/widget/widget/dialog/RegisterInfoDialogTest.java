/*
 * Drives the profile form that appears after a new account logs in, end to end against ScaleRig's
 * server. The test registers, logs in, fills the form through its own widgets and picker popups,
 * and submits. It then reads the saved profile back three ways: from the server through a second
 * login, from the local database through UserQuery, and from UserManager's current user and the
 * home title bar. Popups are answered through pick, which idles the main looper before and after
 * the click.
 */
package com.dormetia.odm.kissfit.ui.widget.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.activity.HomeActivity;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class RegisterInfoDialogTest {

    /**
     * Clicks one button in the app's latest popup window. The first idle lets the popup appear,
     * and the second gives its click handler a second of looper time to pass the result back to
     * the form.
     */
    private static void pick(ScaleRig rig, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(rig.app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aNewAccountFillsItsProfileOnHomeAndTheDialogCloses() throws Exception {
        ScaleRig rig = new ScaleRig();
        rig.post("user/android/register.d", "email", "eve@kissfit.example", "password", ScaleRig.PASSWORD);
        HomeActivity home = rig.logIn("eve@kissfit.example").get();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form instanceof RegisterInfoDialog && form.isShowing());
        // The dialog keeps its own user object, and the form is only filled once UserManager's
        // current user has been replaced by a refreshed one, so the test waits for the two to
        // differ.
        ScaleRig.idleUntil("refreshed at start", () -> UserManager.getInstance().getCurrentUser() != ReflectionHelpers.getField(form, "user"));

        // Submitting before a sex is chosen is refused with a toast and leaves the dialog open.
        form.findViewById(R.id.id_submit_btn).performClick();
        assertEquals(rig.app.getString(R.string.ym_sex_not_null), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.id_sex_woman_iv).performClick();
        ((EditText) form.findViewById(R.id.id_name_et)).setText("Eve");
        form.findViewById(R.id.id_height_val_tv).performClick();
        pick(rig, R.id.btn_save_tv);                 // 175 cm, shown in ft/in
        form.findViewById(R.id.id_birthday_val_tv).performClick();
        pick(rig, R.id.id_ok_tv);                    // age 25
        form.findViewById(R.id.id_submit_btn).performClick();
        // The save runs asynchronously; the dialog closing is the sign that it finished.
        ScaleRig.idleUntil("dialog closed", () -> !form.isShowing());

        // Age 25 is stored as the first of January of the year 25 years back, packed as yyyyMMdd:
        // the year times 10000 plus 0101.
        int birthday = (Calendar.getInstance().get(Calendar.YEAR) - 25) * 10000 + 101;
        // A second login returns the userinfo stored on the server, so these checks read what was
        // saved, not what the form shows.
        JSONObject server = rig.post("account/android/login.d", "email", "eve@kissfit.example", "password", ScaleRig.PASSWORD)
                .getJSONObject("userinfo");
        assertEquals("Eve", server.getString("realName"));
        // The woman icon is stored as sex 2, and the ft/in display from the height picker as
        // height unit 2, while the height itself stays 175 in centimetres.
        assertEquals(2, server.getIntValue("sex"));
        assertEquals(175, server.getIntValue("height"));
        assertEquals(2, server.getIntValue("heightUnit"));
        assertEquals(birthday, server.getIntValue("birthday"));
        assertEquals(0, server.getIntValue("status"));
        // The local copy is read from the database by the server's user id, apart from the
        // in-memory current user.
        UserBase local = new UserQuery(1, new Object[]{server.getIntValue("userId")}).queryOne(UserBase.class);
        assertEquals("Eve", local.getRealName());
        assertEquals(birthday, local.getBirthday());
        UserBase current = UserManager.getInstance().getCurrentUser();
        assertEquals("Eve 175 0", current.getRealName() + " " + current.getHeight() + " " + current.getStatus());
        // The home screen's title bar shows the new name, so the save also reached the activity
        // under the dialog.
        assertEquals("Eve", ((TextView) home.findViewById(R.id.id_common_title_bar).findViewById(R.id.id_main_tv)).getText().toString());
    }
}
