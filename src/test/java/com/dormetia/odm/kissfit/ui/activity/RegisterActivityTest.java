/*
 * Drives sign-up. A new address creates an account, finishes the screen, opens login and remembers
 * the address in AccountPrefs. An address the rig already registered shows the has_register
 * failure toast and brings the button back. Two rerouted servers then check that a non-2xx reply
 * and a code-0 reply without data also end the loading state, seen as the register button becoming
 * visible again.
 */
package com.dormetia.odm.kissfit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.data.AccountPrefs;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Builds a new screen, types the same password in both fields and clicks register. It returns
     * without waiting for the reply.
     */
    private RegisterActivity signUp(String email) {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.id_register_email_input)).setText(email);
        ((EditText) screen.findViewById(R.id.id_register_pwd_input)).setText("secret2");
        ((EditText) screen.findViewById(R.id.id_register_pwd_to_input)).setText("secret2");
        screen.findViewById(R.id.id_register_btn).performClick();
        return screen;
    }

    @Test
    public void aNewAccountIsCreatedAndTheLoginScreenOpens() throws Exception {
        ScaleRig rig = new ScaleRig();
        RegisterActivity screen = signUp("cal@kissfit.example");
        // Requires that LoginActivity was started.
        rig.started(LoginActivity.class);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertEquals("cal@kissfit.example", AccountPrefs.getLandedOnEmail());
        // Logging in with the new address returns userinfo.status 1.
        assertEquals(1, rig.post("account/android/login.d", "email", "cal@kissfit.example", "password", "secret2")
                .getJSONObject("userinfo").getIntValue("status"));

        screen = signUp(ScaleRig.EMAIL);
        String taken = screen.getString(R.string.fail) + screen.getString(R.string.has_register);
        ScaleRig.idleUntil("already registered", () -> taken.equals(ShadowToast.getTextOfLatestToast()));
        // The button, hidden while the request runs, is visible again after the refusal.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_register_btn).getVisibility());

        // A reply that is not 2xx ends the spinner too.
        HttpServer broken = rig.answerInstead(path -> null);
        RegisterActivity last = signUp("dee@kissfit.example");
        ScaleRig.idleUntil("spinner gone", () -> last.findViewById(R.id.id_register_btn).getVisibility() == View.VISIBLE);
        // Both sides of the loading state are checked: the button is back and the progress bar is
        // hidden.
        assertEquals(View.INVISIBLE, last.findViewById(R.id.id_register_progress_bar).getVisibility());
        // Stopped before the next rerouting server is set up.
        broken.stop(0);

        // So does code 0 without data.
        HttpServer empty = rig.answerInstead(path -> "{\"result\":{\"code\":0,\"msg\":\"\"},\"data\":null}");
        RegisterActivity noData = signUp("eve@kissfit.example");
        ScaleRig.idleUntil("spinner gone", () -> noData.findViewById(R.id.id_register_btn).getVisibility() == View.VISIBLE);
        empty.stop(0);
    }
}
