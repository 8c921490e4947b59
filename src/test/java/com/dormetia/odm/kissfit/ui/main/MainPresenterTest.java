/*
 * Checks that opening the app brings the local user, the family members and the weight records
 * level with the server in both directions. The helpers post to the server as another signed-in
 * device would, with timestamps counted back from `now`. The test creates a child account and a
 * server-side weighing, logs in once and waits for the download, then closes the activity. While
 * the app is closed it renames both users, adds a newer server weighing and stores an unsent local
 * record. A fresh start through the welcome screen must end with all three records on both sides
 * and both new names stored.
 */
package com.dormetia.odm.kissfit.ui.main;

import static org.junit.Assert.assertEquals;

import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.data.WeightRecordQuery;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightInfo;
import com.dormetia.odm.kissfit.ui.activity.HomeActivity;
import com.dormetia.odm.kissfit.ui.activity.WelComeActivity;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainPresenterTest {
    /**
     * The time is in seconds because the server and WeightInfo timestamps are whole seconds.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private ScaleRig rig;

    /** Another device, signed in to the same account, weighs the main user. */
    private void weighOnAnotherDevice(int hoursAgo, double kg) throws Exception {
        // The timestamp is now minus the given hours, so 48 hours ago and 1 hour ago place the
        // server records on either side of the offline one.
        rig.post("scale/android/save.d", "accessToken", rig.token, "country", "US", "weights", "[{\"userId\":" + rig.userId
                + ",\"timeStamp\":" + (now - hoursAgo * 3600L) + ",\"weight\":" + kg + ",\"deviceVer\":1,\"dataType\":0}]");
    }

    private void renameOnAnotherDevice(String userId, String name) throws Exception {
        rig.post("user/android/edit-info.d", "accessToken", rig.token, "userId", userId, "realName", name, "height", "168",
                "birthday", "19900101", "heightUnit", "1", "avatarUrl", "null", "unit", "1");
    }

    private List<WeightInfo> local() {
        return new WeightRecordQuery(rig.app, 2, new Object[]{rig.userId}).query(WeightInfo.class);
    }

    @Test
    public void startRefreshesUserAndFamilyAndSyncsWeightsBothWays() throws Exception {
        rig = new ScaleRig();
        // The child's server-assigned userId is read from the reply so that child can be renamed
        // and looked up later.
        String bo = rig.post("child/android/add.d", "accessToken", rig.token, "realName", "Bo", "relevanceName", "1", "sex", "1",
                "height", "120", "avatarUrl", "null", "unit", "1", "birthday", "20150101", "heightUnit", "1")
                .getJSONObject("userinfo").getString("userId");
        weighOnAnotherDevice(48, 60.0);
        ActivityController<HomeActivity> home = rig.logIn();
        ScaleRig.idleUntil("first download", () -> local().size() == 1);
        // The activity is destroyed so the next launch goes through the full start-up path again.
        home.pause().stop().destroy();
        rig.hostServices();

        // While the app is closed: the other device renames both users and weighs again; this
        // device holds a record it has not uploaded yet.
        renameOnAnotherDevice(String.valueOf(rig.userId), "Annie");
        renameOnAnotherDevice(bo, "Bobby");
        weighOnAnotherDevice(1, 61.0);
        WeightInfo offline = new WeightInfo();
        offline.setUserId(rig.userId);
        // A timestamp 24 hours back places this record between the two server weighings.
        offline.setTimeStamp((int) (now - 24 * 3600));
        offline.setWeight(60.5f);
        offline.setDeviceVersion("1");
        // An unsynced flag marks the record as not yet uploaded, so the start-up sync must send
        // it.
        offline.setSyncCloud(false);
        new WeightRecordQuery(rig.app).create(offline);

        Robolectric.buildActivity(WelComeActivity.class).setup();
        // HomeActivity is built from the intent the welcome screen started, so it receives
        // whatever extras that screen passes.
        Robolectric.buildActivity(HomeActivity.class, rig.started(HomeActivity.class)).setup();
        rig.hostServices();
        // The test expects index 1 to be the offline record, between the 48-hour and 1-hour ones,
        // so its sync flag shows the upload finished.
        ScaleRig.idleUntil("synced both ways", () -> local().size() >= 3 && local().get(1).isSyncCloud());
        assertEquals(3, local().size());
        assertEquals(61.0, local().get(2).getWeight(), 0.01);
        // With syncTime 0 the server returns every row, and three rows means the offline record
        // arrived without a duplicate.
        assertEquals(3, rig.post("scale/android/weight-infos.d", "accessToken", rig.token, "syncTime", "0").getJSONArray("rows").size());
        assertEquals("Annie", UserManager.getInstance().getCurrentUser().getRealName());
        assertEquals("Bobby", new UserQuery(1, new Object[]{bo}).queryOne(UserBase.class).getRealName());
    }
}
