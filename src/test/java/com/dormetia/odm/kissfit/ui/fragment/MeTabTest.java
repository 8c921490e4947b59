/*
 * Checks the "me" tab header and a change of weight unit that has to reach every place the unit is
 * kept. The test logs in, waits for the profile to reach the scale and records one 60 kg weighing.
 * It then reads the header: name with age, unit, avatar and sex icon. Choosing the next wheel
 * entry and saving must show "lb" and store unit 2 locally and on the server. The scale, the home
 * ring and the data tab must follow.
 */
package com.dormetia.odm.kissfit.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.Wheels;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightInfo;
import com.dormetia.odm.kissfit.ui.activity.HomeActivity;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.dormetia.odm.kissfit.data.WeightRecordQuery;
import com.facebook.drawee.view.DraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private static String shown(View drawee) {
        // The DraweeView controller's string form names the image it loads as "uri=...,", which
        // the assertions below match on.
        return String.valueOf(((DraweeView<?>) drawee).getController());
    }

    @Test
    public void theHeaderShowsTheUserAndANewUnitIsStoredSentAndShownEverywhere() throws Exception {
        ScaleRig rig = new ScaleRig();
        HomeActivity home = rig.logIn().get();
        ScaleRig.idleUntil("profile sent", () -> rig.scale.currentUserId() == rig.userId);
        rig.scale.stepOn(60.0, 500);
        // The weighing must be stored before the tab opens, so the ring and the data tab have a
        // value to show in the new unit.
        ScaleRig.idleUntil("weighed", () -> new WeightRecordQuery(rig.app, 2, new Object[]{rig.userId}).query(WeightInfo.class).size() == 1);

        home.findViewById(R.id.id_me_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected age is the current year minus 1990. The name and age are separated by two
        // spaces.
        assertEquals("Ann  " + (Calendar.getInstance().get(Calendar.YEAR) - 1990), ((TextView) home.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("kg", ((TextView) home.findViewById(R.id.unit_tv)).getText().toString());
        assertTrue(shown(home.findViewById(R.id.avatar_iv)).contains("uri=res:///" + R.drawable.woman_normal + ","));
        assertTrue(shown(home.findViewById(R.id.sex_iv)).contains("uri=res:///" + R.drawable.ic_female + ","));

        home.findViewById(R.id.weight_units_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(rig.app).getLatestPopupWindow();
        // Dragging the wheel one step from "kg" selects "lb", and the later checks read that
        // choice as unit 2.
        Wheels.drag(popup.getContentView().findViewById(R.id.wheelview), 1);
        popup.getContentView().findViewById(R.id.btn_save_tv).performClick();
        assertEquals("lb", ((TextView) home.findViewById(R.id.unit_tv)).getText().toString());
        // The server call finishes asynchronously, so the test waits for the sync flag before it
        // reads the stored unit.
        ScaleRig.idleUntil("saved on the server", () -> UserManager.getInstance().getCurrentUser().isSyncCloud());
        assertEquals(2, new UserQuery(1, new Object[]{rig.userId}).queryOne(UserBase.class).getUnit());
        assertEquals(2, rig.post("account/android/user-info.d", "accessToken", rig.token).getJSONObject("userinfo").getIntValue("unit"));
        ScaleRig.idleUntil("scale told", () -> rig.scale.users().stream().anyMatch(u -> u.id == rig.userId && u.unit == 2));

        View ring = home.findViewById(R.id.id_progress_view);
        assertEquals("lb", ReflectionHelpers.getField(ring, "unit"));
        // 60 kg is about 132.28 lb, and the ring's static h1 holds it rounded to 132.
        assertEquals(132, (int) ReflectionHelpers.getStaticField(ring.getClass(), "h1"));
        home.findViewById(R.id.id_data_layout).performClick();
        View average = home.findViewById(R.id.average_weight_view);
        // The data tab's average shows the same 60 kg to one decimal place, as 132.3, next to the
        // "lb" unit text.
        ScaleRig.idleUntil("data tab in lb", () -> "132.3 lb".equals(((TextView) average.findViewById(R.id.report_info_value_tv)).getText()
                + " " + ((TextView) average.findViewById(R.id.report_info_unit_tv)).getText()));
    }
}
