package com.dormetia.odm.kissfit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dormetia.odm.kissfit.stub.server.StubServer;
import com.dormetia.odm.kissfit.ui.activity.HomeActivity;
import com.dormetia.odm.kissfit.ui.activity.LoginActivity;
import com.fenvatia.blesdk.core.BluetoothService;
import com.fenvatia.blesdk.stub.ScaleStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Test set-up shared by the scale jobs: replacement server with one account, Bluetooth on, the scale awake. */
public class ScaleRig {
    public static final String EMAIL = "ann@kissfit.example", PASSWORD = "secret1";
    public final StubServer server = new StubServer();
    public final String baseUrl;
    public final Application app = RuntimeEnvironment.getApplication();
    public final ScaleStandIn scale;
    public int userId;
    public ServiceController<BluetoothService> bleService;

    public ScaleRig() throws Exception {
        baseUrl = "http://localhost:" + server.start(0) + "/";
        System.setProperty("kissfit.baseUrl", baseUrl);
        post("user/android/register.d", "email", EMAIL, "password", PASSWORD);
        JSONObject user = post("account/android/login.d", "email", EMAIL, "password", PASSWORD).getJSONObject("userinfo");
        userId = user.getIntValue("userId");
        post("user/android/complete-info.d", "accessToken", user.getString("accessToken"), "realName", "Ann",
                "sex", "2", "height", "168", "birthday", "19900101", "heightUnit", "1", "unit", "1");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, HomeActivity.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        scale = new ScaleStandIn(app);
        scale.advertise();
    }

    /** Logs in on the login screen and opens the screen it starts (HomeActivity). */
    public ActivityController<HomeActivity> logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.id_login_email_input)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.id_login_password_input)).setText(PASSWORD);
        login.findViewById(R.id.id_login_btn).performClick();
        idleUntil("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        hostServices();
        return home;
    }

    public void close(ActivityController<HomeActivity> home) {
        home.pause().stop().destroy();
        hostServices();
    }

    /** Android's part for the bound BluetoothService: it lives while someone is bound to it. */
    public void hostServices() {
        boolean bound = !shadowOf(app).getBoundServiceConnections().isEmpty();
        if (bound && bleService == null) {
            bleService = Robolectric.buildService(BluetoothService.class).create();
        } else if (!bound && bleService != null) {
            bleService.destroy();
            bleService = null;
        }
    }

    /** The user switches Bluetooth on or off. */
    public void bluetooth(boolean on) {
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    public JSONObject post(String route, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + route).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        JSONObject reply = JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        return reply.getJSONObject("data");
    }

    /** Runs the main looper (and real time for the worker threads) until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
