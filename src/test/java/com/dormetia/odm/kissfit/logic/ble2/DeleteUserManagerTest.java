/*
 * Fills a scale that holds one user with a second account's profile, then logs in as the main
 * account so that the app meets a full scale. The first memory-full dialog is dismissed. The scale
 * then drops and comes back, and the test checks that the list request frame is sent again and
 * that a new dialog appears. Confirming it opens the user-deletion screen, whose first row shows
 * the stored name and whose delete button removes that user from the scale.
 */
package com.dormetia.odm.kissfit.logic.ble2;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.ui.activity.DelUserActivity;
import com.dormetia.odm.kissfit.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeleteUserManagerTest {

    private ScaleRig rig;

    private long listRequests() {
        // Counts frames the simulated scale received that equal this one request string, so a rise
        // in the count shows the app asked for the list again.
        return rig.scale.framesReceived().stream().filter("0D041216"::equals).count();
    }

    private Dialog fullDialog(Dialog old) {
        // Waits for a dialog that is showing and is not old. Passing the earlier dialog keeps the
        // dismissed one from satisfying the second wait.
        ScaleRig.idleUntil("memory full dialog", () -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aFullScaleListsItsUsersAndTheChosenOneIsDeletedOnIt() throws Exception {
        rig = new ScaleRig();
        int bob = rig.account("bob@kissfit.example", "Bob");
        // With capacity 1, the second account's profile fills the scale, so the main account finds
        // it full.
        rig.scale.capacity = 1;
        ActivityController<HomeActivity> bobsHome = rig.logIn("bob@kissfit.example");
        ScaleRig.idleUntil("Bob's profile fills the scale", () -> rig.scale.currentUserId() == bob);
        rig.logOut(bobsHome);
        rig.logIn();
        Dialog first = fullDialog(null);
        first.onBackPressed(); // not now
        // Frame count taken before the reconnect, so that only requests made after it raise the
        // count.
        long asked = listRequests();
        rig.scale.sleep(); // the scale drops and comes back: still full, the app asks again
        ScaleRig.idleUntil("dropped", () -> !rig.scale.isConnected());
        rig.scale.advertise();
        ScaleRig.idleUntil("users listed again", () -> listRequests() > asked);
        fullDialog(first).findViewById(R.id.txtBtnOk).performClick();

        // The deletion screen is built from the intent the confirm button started.
        DelUserActivity screen = Robolectric.buildActivity(DelUserActivity.class, rig.started(DelUserActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        ScaleRig.idleUntil("names from the server", () -> list.getAdapter() != null);
        // Row 0 must belong to the second account, the only user on the scale.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        row.findViewById(R.id.delTv).performClick();
        ScaleRig.idleUntil("Bob deleted on the scale", () -> rig.scale.users().stream().noneMatch(u -> u.id == bob));
    }
}
