/*
 * Adds a family member through the me tab, the family screen and the add screen. Each save attempt
 * is first refused with the toast for the next missing required field, in the order name, height,
 * age. Pickers are popups whose wheels are dragged by a number of rows with Wheels.drag. Once
 * saved, the member must exist on the server with the expected fields, be stored locally, become
 * the current user, leave the home progress view shown and be sent to the scale as its current
 * user.
 */
package com.dormetia.odm.kissfit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AddMemberActivityTest {
    /**
     * Set by the test before pick and save are used.
     */
    private AddMemberActivity add;

    /** Taps the row and drags the popup's wheel by rows; returns the popup's content. */
    private View pick(int row, int wheel, int rows) {
        add.findViewById(row).performClick();
        // Lets the click's work run so that the popup exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = shadowOf(add.getApplication()).getLatestPopupWindow().getContentView();
        Wheels.drag(sheet.findViewById(wheel), rows);
        return sheet;
    }

    private void save(int refusal) {
        add.findViewById(R.id.add_btn).performClick();
        // Each refused attempt must show the toast for the first field still missing. Whether the
        // screen stays open is not checked here.
        assertEquals(add.getString(refusal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberWithEveryFieldIsCreatedStoredMadeCurrentAndSentToTheScale() throws Exception {
        ScaleRig rig = new ScaleRig();
        HomeActivity home = rig.logIn().get();
        ScaleRig.idleUntil("profile sent", () -> rig.scale.currentUserId() == rig.userId);
        home.findViewById(R.id.id_me_layout).performClick();
        home.findViewById(R.id.family_members_ll).performClick();
        FamilyMemberActivity family = Robolectric.buildActivity(FamilyMemberActivity.class, rig.started(FamilyMemberActivity.class)).setup().get();
        family.findViewById(R.id.id_top_right_ll).performClick();
        add = Robolectric.buildActivity(AddMemberActivity.class, rig.started(AddMemberActivity.class)).setup().get();

        save(R.string.ym_name_not_null);
        ((EditText) add.findViewById(R.id.id_name_et)).setText("Dan");
        save(R.string.ym_height_not_null);
        // The note 5' 10'' is 70 inches, and 70 × 2.54 = 177.8 cm. The assertion below expects
        // height 177 with height unit 2.
        pick(R.id.id_height_val_tv, R.id.height_in, 1).findViewById(R.id.btn_save_tv).performClick(); // 5' 10''
        save(R.string.ym_age_not_null);
        // One row on the year wheel gives age 26. The birthday expected below is then a yyyyMMdd
        // number 26 years before this year with 0101 as month and day, so year Y gives (Y − 26) ×
        // 10000 + 101.
        pick(R.id.id_birthday_val_tv, R.id.id_year_wheel, 1).findViewById(R.id.id_ok_tv).performClick(); // 26
        // The woman icon is expected on the server as sex 2.
        add.findViewById(R.id.id_sex_woman_iv).performClick();
        // Five rows down the relationship wheel picks the label checked on the next line, and the
        // server stores it as relevanceName 6.
        pick(R.id.user_relationship_ll, R.id.wheelview, 5).findViewById(R.id.btn_save_tv).performClick();
        assertEquals("Daughter", ((TextView) add.findViewById(R.id.user_relationship_tv)).getText().toString());
        // Every required field is set now, so this click saves.
        add.findViewById(R.id.add_btn).performClick();

        // Both the add screen and the family screen must finish once the member is created.
        ScaleRig.idleUntil("created", () -> add.isFinishing() && family.isFinishing());
        // The new member is expected as node 0 of the account's user info.
        JSONObject dan = rig.post("account/android/user-info.d", "accessToken", rig.token).getJSONArray("nodes").getJSONObject(0);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // All fields are joined into one string so that a failure shows every field at once.
        assertEquals("Dan 2 177 2 " + ((year - 26) * 10000 + 101) + " 6 2", dan.getString("realName") + " " + dan.getIntValue("sex") + " "
                + dan.getIntValue("height") + " " + dan.getIntValue("heightUnit") + " " + dan.getIntValue("birthday") + " "
                + dan.getIntValue("relevanceName") + " " + dan.getIntValue("unit"));
        int id = dan.getIntValue("userId");
        assertEquals("Dan", new UserQuery(1, new Object[]{id}).queryOne(UserBase.class).getRealName());
        assertEquals(id, UserManager.getInstance().getCurrentUId());
        // The home screen's progress view must be shown once the new member is current.
        assertTrue(home.findViewById(R.id.id_progress_view).isShown());
        ScaleRig.idleUntil("scale told", () -> rig.scale.currentUserId() == id);
    }
}
