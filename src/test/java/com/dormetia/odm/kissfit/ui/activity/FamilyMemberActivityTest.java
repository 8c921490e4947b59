/*
 * Drives the family-member screen end to end against a ScaleRig. Two children are added on the
 * server, the account signs in and weighs once, and then the list is opened from the home screen's
 * me tab. A short tap on a row must make that member current, tell the scale, close the list and
 * redraw the home progress ring. Long presses are refused for the account holder and for the
 * current member, and after confirmation they delete any other member both locally and on the
 * server. open() refreshes the shared fields family and list, and rows() and press() read list, so
 * open() must run again after each reopening before those helpers are used.
 */
package com.dormetia.odm.kissfit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.data.WeightRecordQuery;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightInfo;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.dormetia.odm.kissfit.ui.widget.view.ProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FamilyMemberActivityTest {
    /**
     * Created at the start of the test, before any helper runs; member() reads its token and
     * open() reads the Intent it hands back for a started activity.
     */
    private ScaleRig rig;
    private HomeActivity home;
    private FamilyMemberActivity family;
    private RecyclerView list;

    /**
     * Adds a child to the signed-in account and returns the userId from the reply's userinfo
     * object. The sex and relation codes go through unchanged; the row text asserted later shows
     * relation "5" as Son and "6" as Daughter.
     */
    private int member(String name, String sex, String relation) throws Exception {
        return rig.post("child/android/add.d", "accessToken", rig.token, "realName", name, "sex", sex, "height", "120",
                "birthday", "20150101", "heightUnit", "1", "unit", "1", "relevanceName", relation, "avatarUrl", "")
                .getJSONObject("userinfo").getIntValue("userId");
    }

    /**
     * Clicks through the me tab to the family-members entry. It then builds the screen from the
     * Intent that rig.started returns for FamilyMemberActivity, so the screen gets the extras the
     * home screen actually sent.
     */
    private void open() {
        home.findViewById(R.id.id_me_layout).performClick();
        home.findViewById(R.id.family_members_ll).performClick();
        family = Robolectric.buildActivity(FamilyMemberActivity.class, rig.started(FamilyMemberActivity.class)).setup().get();
        list = family.findViewById(R.id.family_member_recyclerview);
        // Gives the main looper 100 ms so work posted during setup runs and the rows are attached
        // before rows() or press() read children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Names and relations of the rows. */
    private String rows() {
        // Produces text like "Ann(Me) Bob(Son)". Only children attached to the RecyclerView are
        // read, so a row scrolled out of view would be missing.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.family_member_name);
            TextView relation = list.getChildAt(i).findViewById(R.id.family_member_relevance);
            s.append(s.length() > 0 ? " " : "").append(name.getText()).append("(").append(relation.getText()).append(")");
        }
        return s.toString();
    }

    /**
     * Sends DOWN at the row's centre, lets the looper run for ms, then sends UP with the same down
     * time. At 50 ms the gesture is a tap. At 1000 ms the platform long-press timeout passes while
     * the finger is still down, so it becomes a long press.
     */
    private void press(int row, long ms) {
        View child = list.getChildAt(row);
        // Centre of the child in list coordinates; for example, a 480x100 row at y 100 gives (240,
        // 150).
        float x = child.getX() + child.getWidth() / 2f, y = child.getY() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click or long-click work queued by the gesture before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapMakesAMemberCurrentAndALongPressDeletesOneButNotTheMainOrCurrentUser() throws Exception {
        rig = new ScaleRig();
        // Both members are added before logIn, so the signed-in app sees three people.
        int bob = member("Bob", "1", "5"), cat = member("Cat", "2", "6");
        home = rig.logIn().get();
        // Waits until the scale holds the account holder's profile, so the weighing below is
        // stored for rig.userId.
        ScaleRig.idleUntil("profile sent", () -> rig.scale.currentUserId() == rig.userId);
        rig.scale.stepOn(60.0, 500);
        // Waits until exactly one weight record exists for the account holder.
        ScaleRig.idleUntil("weighed", () -> new WeightRecordQuery(rig.app, 2, new Object[]{rig.userId}).query(WeightInfo.class).size() == 1);
        ProgressView ring = home.findViewById(R.id.id_progress_view);
        // Style 0 is the baseline that switching to Bob must change.
        assertEquals(0, ring.getCanvasStyle());

        open();
        // The account holder comes first, then the members in the order they were added.
        assertEquals("Ann(Me) Bob(Son) Cat(Daughter)", rows());
        press(1, 50);
        assertEquals(bob, UserManager.getInstance().getCurrentUId());
        ScaleRig.idleUntil("scale told", () -> rig.scale.currentUserId() == bob);
        // Both conditions are needed: the list is finishing and the ring is back on screen.
        ScaleRig.idleUntil("list closed, home tab shown", () -> family.isFinishing() && ring.isShown());
        assertEquals(1, ring.getCanvasStyle()); // Bob has not weighed yet

        open();
        // Row 0 is the account holder, so the master_not_del toast is shown.
        press(0, 1000);
        assertEquals(family.getString(R.string.master_not_del), ShadowToast.getTextOfLatestToast());
        // Row 1 is Bob, who is now current, so the not_user toast is shown.
        press(1, 1000);
        assertEquals(family.getString(R.string.not_user), ShadowToast.getTextOfLatestToast());
        press(2, 1000);
        assertEquals("Delete Cat?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_name_tv)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.id_ok_tv).performClick();
        ScaleRig.idleUntil("deleted", () -> "Ann(Me) Bob(Son)".equals(rows()));
        // Cat's local user row is gone.
        assertNull(new UserQuery(1, new Object[]{cat}).queryOne(UserBase.class));
        // The server's user-info reply now lists one node, so Cat was removed there as well.
        assertEquals(1, rig.post("account/android/user-info.d", "accessToken", rig.token).getJSONArray("nodes").size());
    }
}
