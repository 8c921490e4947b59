/*
 * Opens the about screen after adding a feedback contact line on the server. It checks the version
 * text, the three contact lines and the privacy page address. The privacy page opens in
 * WebActivity, whose WebViewClient is then fed an untrusted-certificate error. Even after the
 * positive button of the alert it shows is pressed, the handler's proceed must not have been
 * called.
 */
package com.dormetia.odm.kissfit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutKissFitActivityTest {

    private static String text(AboutKissFitActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheVersionAndTheServersContactLinesAndOpensThePrivacyPage() throws Exception {
        ScaleRig rig = new ScaleRig();
        // Only the feedback line is set here. The cooperation and website lines are asserted with
        // values this test does not put on the server.
        rig.server.contact.put("Feedback:", "help@kissfit.example");
        AboutKissFitActivity screen = Robolectric.buildActivity(AboutKissFitActivity.class).setup().get();
        assertEquals("KissFit 1.0", text(screen, R.id.id_version_tv));
        // The feedback line arrives asynchronously, so it is waited for. The other two lines are
        // checked once it has come.
        ScaleRig.idleUntil("contact lines", () -> text(screen, R.id.id_feedback_tv).equals("Feedback: help@kissfit.example"));
        assertEquals("Cooperation: business@kissfit.example", text(screen, R.id.id_corporation_tv));
        assertEquals("Website: http://www.kissfit.example", text(screen, R.id.id_web_tv));

        screen.findViewById(R.id.aboutus_service_provision).performClick();
        // The page is built from the intent the privacy row started.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, rig.started(WebActivity.class)).setup().get();
        assertEquals("http://www.company.example/app/privacy.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // A page whose certificate does not check out is not shown, even after "continue".
        WebView web = page.findViewById(R.id.webview);
        boolean[] proceeded = {false};
        // A hand-made handler records whether proceed is called, and its cancel does nothing.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://www.company.example/app/privacy.html"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so that any delayed call to proceed would have happened
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(proceeded[0]);
    }
}
