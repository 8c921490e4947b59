/*
 * Opens the edit screen from the me tab and checks that leaving with a blank name is refused and
 * keeps the screen open. It then changes name, height and age through popup wheels, each change
 * confirmed through a warning dialog. On leaving, the new values must be on the server, in the
 * local user table with the sync flag set, in the current user and in the home screen's name line.
 * A last check opens the screen for a current user whose birthday is 0.
 */
package com.dormetia.odm.kissfit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.Wheels;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class EditInformationActivityTest {
    /**
     * Set by the test before pick is used.
     */
    private EditInformationActivity edit;

    /** Taps the row, drags the popup's wheel by rows, saves and agrees to the warning it gives. */
    private void pick(int row, int wheel, int save, int rows) {
        edit.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView();
        Wheels.drag(sheet.findViewById(wheel), rows);
        sheet.findViewById(save).performClick();
        // The latest dialog must be the warning about changing age or height. Its text is checked
        // before agreeing to it.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(edit.getString(R.string.settingEditData_change_age_or_height), ((TextView) warning.findViewById(R.id.txtDlgShowMsg)).getText().toString());
        warning.findViewById(R.id.txtDlgBtnYes).performClick();
    }

    @Test
    public void nameHeightAndAgeAreSavedOnTheServerAndHereOnLeavingButNotWithoutAName() throws Exception {
        ScaleRig rig = new ScaleRig();
        HomeActivity home = rig.logIn().get();
        home.findViewById(R.id.id_me_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.edit_iv).performClick();
        edit = Robolectric.buildActivity(EditInformationActivity.class, rig.started(EditInformationActivity.class)).setup().get();
        EditText name = edit.findViewById(R.id.id_name_et);
        assertEquals("Ann", name.getText().toString());

        // A single space counts as no name, so the back button shows the refusal toast instead of
        // leaving.
        name.setText(" ");
        edit.findViewById(R.id.id_back_iv).performClick();
        assertEquals(edit.getString(R.string.ym_name_not_null), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        name.setText("Annie");
        // Two rows on the centimetre wheel must give 170 cm, which is checked on the next line.
        pick(R.id.id_height_val_tv, R.id.height_cm, R.id.btn_save_tv, 2);
        assertEquals("170" + edit.getString(R.string.guideBodyCm), ((TextView) edit.findViewById(R.id.id_height_val_tv)).getText().toString());
        // The age is counted by calendar year from the stored birth year.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        // One row on the year wheel adds one to the age, which moves the birth year one earlier.
        pick(R.id.id_birthday_val_tv, R.id.id_year_wheel, R.id.id_ok_tv, 1);
        assertEquals(String.valueOf(age + 1), ((TextView) edit.findViewById(R.id.id_birthday_val_tv)).getText().toString());

        edit.findViewById(R.id.id_back_iv).performClick();
        ScaleRig.idleUntil("saved and left", () -> edit.isFinishing());
        // The birthday is expected as yyyyMMdd with 0101 as month and day, one year earlier than
        // before. For birth year B this is (B − 1) × 10000 + 101.
        int birthday = (1990 - 1) * 10000 + 101;
        JSONObject onServer = rig.post("account/android/user-info.d", "accessToken", rig.token).getJSONObject("userinfo");
        assertEquals("Annie 170 1 " + birthday, onServer.getString("realName") + " " + onServer.getIntValue("height") + " "
                + onServer.getIntValue("heightUnit") + " " + onServer.getIntValue("birthday"));
        UserBase stored = new UserQuery(1, new Object[]{rig.userId}).queryOne(UserBase.class);
        // The trailing true is the stored row's sync flag.
        assertEquals("Annie 170 1 " + birthday + " true", stored.getRealName() + " " + stored.getHeight() + " "
                + stored.getHeightUnit() + " " + stored.getBirthday() + " " + stored.isSyncCloud());
        assertEquals("Annie", UserManager.getInstance().getCurrentUser().getRealName());
        // The home name line is the name, two spaces and the age.
        assertEquals("Annie  " + (age + 1), ((TextView) home.findViewById(R.id.name_tv)).getText().toString());

        // A user without a birthday gets the default age.
        UserManager.getInstance().getCurrentUser().setBirthday(0);
        EditInformationActivity again = Robolectric.buildActivity(EditInformationActivity.class).setup().get();
        assertEquals("25", ((TextView) again.findViewById(R.id.id_birthday_val_tv)).getText().toString());
    }
}
