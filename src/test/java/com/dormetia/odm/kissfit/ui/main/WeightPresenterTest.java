/*
 * Checks one weighing from the scale through to the screen, and the confirmation asked for when a
 * weight is far from the user's basis weight. Each step waits on observable effects: saved
 * records, their sync flags, acknowledgements counted by the scale and frames the scale received.
 * `setUpDone` takes an index into the received frames, so it can wait for the set-up of a later
 * connection only. After logging out and in again, a weight 2.5 kg from the last one must still be
 * questioned, and each weighing must be saved and acknowledged exactly once.
 */
package com.dormetia.odm.kissfit.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.ui.composition.CompositionItemData;
import com.dormetia.odm.kissfit.data.WeightRecordQuery;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightInfo;
import com.dormetia.odm.kissfit.ui.activity.HomeActivity;
import com.dormetia.odm.kissfit.ui.widget.view.MainGridView;
import com.dormetia.odm.kissfit.ui.widget.view.ProgressView;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeightPresenterTest {

    private ScaleRig rig;

    private List<WeightInfo> records() {
        return new WeightRecordQuery(rig.app, 2, new Object[]{rig.userId}).query(WeightInfo.class);
    }

    /** The connection's set-up ends with the time and global settings; the user steps on after it. */
    private void setUpDone(int from) {
        // Only frames from index `from` on are searched, so a set-up frame from an earlier
        // connection cannot satisfy the wait.
        ScaleRig.idleUntil("set-up sent", () -> rig.scale.framesReceived().subList(from, rig.scale.framesReceived().size())
                .stream().anyMatch(f -> f.startsWith("0D0D11")));
    }

    @Test
    public void aWeighingIsComputedSavedUploadedAcknowledgedAndShown() throws Exception {
        rig = new ScaleRig();
        ActivityController<HomeActivity> home = rig.logIn();
        ScaleRig.idleUntil("profile sent", () -> rig.scale.currentUserId() == rig.userId);
        setUpDone(0);
        rig.scale.stepOn(60.0, 500);
        ScaleRig.idleUntil("saved and uploaded", () -> records().size() == 1 && records().get(0).isSyncCloud());
        ScaleRig.idleUntil("acknowledged", () -> rig.scale.acks() == 1);

        WeightInfo saved = records().get(0);
        assertEquals(60.0, saved.getWeight(), 0.01);
        // The weighing carries a resistance of 500, so a body-fat value is expected to be computed
        // from it.
        assertTrue(saved.getFat() > 5);
        assertEquals(60.0, UserManager.getInstance().getCurrentUser().getBasisWeight(), 0.01);
        assertEquals(60, (int) ReflectionHelpers.getStaticField(ProgressView.class, "h1"));
        // The progress view's `dateWord` is expected to read "1" followed by the min_ago string
        // right after the weighing.
        assertEquals("1" + rig.app.getString(R.string.min_ago), ReflectionHelpers.getField(home.get().findViewById(R.id.id_progress_view), "dateWord"));
        MainGridView grid = home.get().findViewById(R.id.id_grid_view_layout);
        // Grid item 1 is the fat entry, and its rate must match the stored fat within 0.1.
        assertEquals(saved.getFat(), ((CompositionItemData) grid.getAdapter().getItem(1)).getRate(), 0.1);

        rig.scale.stepOn(63.0, 500); // more than 2 kg off the basis weight: asked first
        ScaleRig.idleUntil("is it you?", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog askYou = ShadowDialog.getLatestDialog();
        assertEquals("Are you Ann?", ((TextView) askYou.findViewById(R.id.id_top_tv)).getText().toString());
        // While the dialog is open the weighing is held back and not saved.
        assertEquals(1, records().size());
        askYou.findViewById(R.id.id_ok_tv).performClick();
        ScaleRig.idleUntil("second saved, uploaded and acknowledged",
                () -> records().size() == 2 && records().get(1).isSyncCloud() && rig.scale.acks() == 2);
        // Confirming moves the basis weight to the new reading, so the next question is measured
        // from 63.
        assertEquals(63.0, UserManager.getInstance().getCurrentUser().getBasisWeight(), 0.01);

        rig.logOut(home); // and in again: the SDK is set up a second time, the basis weight comes from the server
        // The count of received frames is taken before logging in again, so the waits below only
        // look at frames from the new connection.
        int sent = rig.scale.framesReceived().size();
        rig.logIn();
        ScaleRig.idleUntil("profile sent again", () -> rig.scale.framesReceived().subList(sent, rig.scale.framesReceived().size())
                .stream().anyMatch(f -> f.startsWith("0D1210")));
        setUpDone(sent);
        // 65.5 is 2.5 kg from 63. The question is asked only if the basis weight was restored as
        // 63 after logging in again.
        rig.scale.stepOn(65.5, 500); // more than 2 kg off the second weighing: asked again
        // The dialog must be a new one, not the first dialog still open from before.
        ScaleRig.idleUntil("asked again", () -> ShadowDialog.getLatestDialog() != askYou && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Are you Ann?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_top_tv)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.id_ok_tv).performClick();
        ScaleRig.idleUntil("third saved and acknowledged", () -> records().size() >= 3 && rig.scale.acks() >= 3);
        // Waiting a further 1.5 s of real time gives a duplicate save or acknowledgement time to
        // appear before the exact counts are checked.
        long settled = System.currentTimeMillis() + 1500;
        ScaleRig.idleUntil("a second handling, if any", () -> System.currentTimeMillis() > settled);
        assertEquals(3, records().size());
        assertEquals(3, rig.scale.acks());
    }
}
