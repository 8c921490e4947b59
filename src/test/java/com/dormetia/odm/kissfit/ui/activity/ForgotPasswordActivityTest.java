/*
 * Walks the forgot-password screen through each step against a ScaleRig. Entering the email mails
 * a code, a wrong code is refused, the right code reveals the new-password step, and setting the
 * password shows the success layout. The sign-in link then opens login with the email filled in,
 * and the new password is used to sign in. The last part calls the presenter's editNewPwd directly
 * on a fresh screen that never mailed a code. RxJava's io scheduler is swapped for trampoline
 * there, so the request and its reply finish within the call, and nothing may reach the RxJava
 * error handler.
 */
package com.dormetia.odm.kissfit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.ui.main.VerifyPresenter;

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
public class ForgotPasswordActivityTest {

    @Test
    public void aMailedCodeLetsTheUserSetANewPasswordAndSignInWithIt() throws Exception {
        ScaleRig rig = new ScaleRig();
        ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.id_forgot_email_input)).setText(ScaleRig.EMAIL);
        screen.findViewById(R.id.id_recover_pwd_next_btn).performClick();
        // The code field appears as soon as the button is clicked, before the server answers.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_verification_code).getVisibility());
        // The expected toast is the success string followed directly by main_code.
        String sent = screen.getString(R.string.success) + screen.getString(R.string.main_code);
        ScaleRig.idleUntil("code mailed", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // The rig's server keeps the last code issued for each address, so the test reads it
        // instead of a mail.
        String code = rig.server.lastVerificationCode(ScaleRig.EMAIL);

        EditText codeInput = screen.findViewById(R.id.id_code_input);
        // Appending "9" makes a code that cannot match the one issued.
        codeInput.setText(code + "9");
        screen.findViewById(R.id.id_next_btn).performClick();
        String wrong = screen.getString(R.string.fail) + screen.getString(R.string.code_error);
        ScaleRig.idleUntil("wrong code shown", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // Still not clickable after the wrong code, because the countdown started by the first
        // send has not run out.
        assertFalse("resend waits for the countdown", screen.findViewById(R.id.id_resend_btn).isClickable());
        codeInput.setText(code);
        screen.findViewById(R.id.id_next_btn).performClick();
        ScaleRig.idleUntil("new password step", () -> screen.findViewById(R.id.id_set_new_password_layout).getVisibility() == View.VISIBLE);

        ((EditText) screen.findViewById(R.id.id_new_password_input)).setText("fresh77");
        ((EditText) screen.findViewById(R.id.id_ensure_new_password_input)).setText("fresh77");
        screen.findViewById(R.id.id_set_btn).performClick();
        ScaleRig.idleUntil("reset done", () -> screen.findViewById(R.id.id_success_layout).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.id_sign_in_tv).performClick();
        // Login is built from the Intent the sign-in link started, which is how the email field
        // arrives prefilled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, rig.started(LoginActivity.class)).setup().get();
        assertEquals(ScaleRig.EMAIL, ((EditText) login.findViewById(R.id.id_login_email_input)).getText().toString());
        ((EditText) login.findViewById(R.id.id_login_password_input)).setText("fresh77");
        login.findViewById(R.id.id_login_btn).performClick();
        // Requires that the login with fresh77 started HomeActivity.
        rig.started(HomeActivity.class);

        // A new password refused before this screen mailed a code (network work runs at once here).
        List<Throwable> crashes = new ArrayList<>();
        // Errors sent to RxJava's global handler are collected here instead of going to the
        // thread's uncaught handler.
        RxJavaPlugins.setErrorHandler(crashes::add);
        // With trampoline, work scheduled on io runs on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ForgotPasswordActivity fresh = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((VerifyPresenter) fresh.getPresenter()).editNewPwd(ScaleRig.EMAIL, code, "fresh88");
        // Delivers any result the presenter posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Compared as text so that any Throwable collected shows up in the failure message.
        assertEquals("[]", crashes.toString());
    }
}
