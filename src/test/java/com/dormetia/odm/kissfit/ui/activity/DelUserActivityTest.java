/*
 * Makes a child profile current on the scale, deletes it from the user-deletion screen, and checks
 * that the account's own user becomes current both in the app and on the scale, as the only user
 * left on it. The screen is then opened again against a server that answers with an HTTP error.
 * For that run, RxJava's error handler collects errors and IO work runs on the calling thread, so
 * the test can assert that no error reached the handler.
 */
package com.dormetia.odm.kissfit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.fenvatia.blesdk.bluetooh.BleUtils;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DelUserActivityTest {

    @Test
    public void deletingTheCurrentUserSwitchesToTheParentOnTheScale() throws Exception {
        ScaleRig rig = new ScaleRig();
        // The child is added on the server before log-in, and its id comes from the reply.
        int kidId = rig.post("child/android/add.d", "accessToken", rig.token, "realName", "Kid", "sex", "1", "relevanceName", "3",
                "height", "120", "birthday", "20150101", "heightUnit", "1", "unit", "1").getJSONObject("userinfo").getIntValue("userId");
        rig.logIn();
        ScaleRig.idleUntil("connected", () -> rig.scale.currentUserId() == rig.userId);
        UserBase kid = new UserQuery(1, new Object[]{kidId}).queryOne(UserBase.class); // Kid chosen on the family screen
        // The child is made current in three steps: set in memory, saved, and sent to the scale.
        UserManager.getInstance().setCurrentUser(kid);
        UserManager.getInstance().saveCurrentUser(kid);
        BleUtils.setCurrentUserByBle(rig.app, null, true, kid.getBleUserbase());
        ScaleRig.idleUntil("Kid on the scale", () -> rig.scale.currentUserId() == kidId);

        // The screen takes the scale's user ids as an ArrayList extra, and here only the child is
        // listed.
        Intent scaleUsers = new Intent(rig.app, DelUserActivity.class).putExtra(DelUserActivity.USERLIST_ID_KEY, new ArrayList<>(Collections.singletonList(kidId)));
        DelUserActivity screen = Robolectric.buildActivity(DelUserActivity.class, scaleUsers).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        ScaleRig.idleUntil("listed", () -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.delTv).performClick();
        // Deleting the current user must fall back to the account's own user, which is then sent
        // to the scale.
        ScaleRig.idleUntil("parent sent", () -> rig.scale.currentUserId() == rig.userId);
        assertEquals(rig.userId, UserManager.getInstance().getCurrentUser().getUserId());
        assertEquals(Collections.singletonList(rig.userId), rig.scale.users().stream().map(u -> u.id).collect(java.util.stream.Collectors.toList()));

        // The list request answered with an HTTP error (network work runs at once here).
        HttpServer broken = rig.answerInstead(path -> null);
        List<Throwable> crashes = new ArrayList<>();
        // Errors that RxJava cannot deliver go into this list instead of to the default handler.
        RxJavaPlugins.setErrorHandler(crashes::add);
        // IO work now runs on the calling thread, so one idle of the main looper completes the
        // request.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Robolectric.buildActivity(DelUserActivity.class, scaleUsers).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // An empty list prints as [], and the assertion message shows any error that got through.
        assertEquals("[]", crashes.toString());
        broken.stop(0);
    }
}
