/*
 * Exercises login against a ScaleRig account that has one added child. An empty email is refused
 * on the screen, a wrong password shows the failure toast, and the right password opens home and
 * stores the current user, the family and the scale list. The last part sends replies through
 * rig.answerInstead, which maps each request path to a reply body, to check that odd replies
 * neither reach the RxJava error handler nor leave the spinner showing. RxJava's io scheduler is
 * trampoline there, so each login and all its requests finish within performClick and one looper
 * idle.
 */
package com.dormetia.odm.kissfit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.data.BindedScaleDbManager;
import com.dormetia.odm.kissfit.logic.bean.ScalesBean;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void signingInStoresTheAccountFamilyAndScalesAndOpensHome() throws Exception {
        ScaleRig rig = new ScaleRig();
        // The relation, sex and avatar values go to the server exactly as written, including the
        // text "null".
        rig.post("child/android/add.d", "accessToken", rig.token, "realName", "Bo", "relevanceName", "1", "sex", "1",
                "height", "120", "avatarUrl", "null", "unit", "1", "birthday", "20150101", "heightUnit", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.id_login_email_input), password = login.findViewById(R.id.id_login_password_input);
        View button = login.findViewById(R.id.id_login_btn), spinner = login.findViewById(R.id.id_loading_progress_bar);

        password.setText(ScaleRig.PASSWORD);
        button.performClick();
        // Shown synchronously, because the empty email is caught before any request.
        assertEquals(login.getString(R.string.login_email_not_null), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, spinner.getVisibility());   // refused before the presenter was asked

        email.setText(ScaleRig.EMAIL);
        password.setText("wrong-secret");
        button.performClick();
        // The expected toast is fail followed directly by account_or_pwd.
        String wrong = login.getString(R.string.fail) + login.getString(R.string.account_or_pwd);
        ScaleRig.idleUntil("wrong password shown", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        // A wrong password starts no activity.
        assertNull(shadowOf(login).peekNextStartedActivity());

        password.setText(ScaleRig.PASSWORD);
        button.performClick();
        // Home is started with tagActivity set to the login title string.
        assertEquals(login.getString(R.string.title_activity_login), rig.started(HomeActivity.class).getStringExtra("tagActivity"));
        assertTrue(login.isFinishing());
        assertEquals(rig.userId, UserManager.getInstance().getCurrentUId());
        List<UserBase> family = new UserQuery(2, new Object[]{rig.userId}).query(UserBase.class);
        // Two users are stored, Bo among them.
        assertEquals(2, family.size());
        assertTrue(family.stream().anyMatch(u -> "Bo".equals(u.getRealName())));
        // The scale list arrives separately, so it is polled for.
        ScaleRig.idleUntil("scale list stored", () -> new BindedScaleDbManager().query(ScalesBean.class).size() == 1);
        assertEquals("FENVATIA-SIGNAL", new BindedScaleDbManager().query(ScalesBean.class).get(0).getProductModel());

        // The scale list answered with an HTTP error, then with code 0 and no data; then a login
        // answered with code 0 and no data. Network work runs at once here, so each reply is
        // handled before the next step.
        String account = "{\"result\":{\"code\":0,\"msg\":\"\"},\"data\":"
                + rig.post("account/android/login.d", "email", ScaleRig.EMAIL, "password", ScaleRig.PASSWORD) + "}";
        String noData = "{\"result\":{\"code\":0,\"msg\":\"\"}}";
        String[] replies = new String[2];
        // replies[0] answers paths ending in login.d and replies[1] answers every other path; a
        // null entry gives the HTTP error mentioned above.
        HttpServer odd = rig.answerInstead(path -> replies[path.endsWith("login.d") ? 0 : 1]);
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Each pair is {login reply, reply for every other path}.
        for (String[] step : new String[][]{{account, null}, {account, noData}, {noData, null}}) {
            replies[0] = step[0];
            replies[1] = step[1];
            // A new screen each round, so no spinner state is carried over from the last round.
            LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) again.findViewById(R.id.id_login_email_input)).setText(ScaleRig.EMAIL);
            ((EditText) again.findViewById(R.id.id_login_password_input)).setText(ScaleRig.PASSWORD);
            again.findViewById(R.id.id_login_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The list is never cleared, so it is checked after each round to tie a failure to its
            // step.
            assertEquals("[]", crashes.toString());
            assertEquals(View.INVISIBLE, again.findViewById(R.id.id_loading_progress_bar).getVisibility());
        }
        // Stops the rerouting server at once.
        odd.stop(0);
    }
}
