/*
 * Builds the world for end-to-end scale tests under Robolectric. The constructor starts StubServer
 * on a free port and publishes its address in system properties. It then creates an account over
 * real HTTP, turns on BLE support and the adapter, makes HomeActivity the top task, and has the
 * ScaleStandIn advertise. logIn and logOut drive the real screens, and both end with hostServices,
 * which creates or destroys BluetoothService so that it matches whether any service is bound.
 * idleUntil drives the main looper and sleeps real time so worker threads can make progress.
 * started and logIn depend on it to wait for the app's next screen.
 */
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
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.stub.server.StubServer;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.dormetia.odm.kissfit.ui.activity.HomeActivity;
import com.dormetia.odm.kissfit.ui.activity.LoginActivity;
import com.fenvatia.blesdk.core.BluetoothService;
import com.fenvatia.blesdk.stub.ScaleStandIn;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** Test set-up shared by the scale jobs: replacement server with one account, Bluetooth on, the scale awake. */
public class ScaleRig {
    /**
     * Every account made by account() gets PASSWORD, and logIn types it for whatever email it is
     * given.
     */
    public static final String EMAIL = "ann@kissfit.example", PASSWORD = "secret1";
    public final StubServer server = new StubServer();
    public final String baseUrl;
    public final Application app = RuntimeEnvironment.getApplication();
    public final ScaleStandIn scale;
    public final int userId;
    /**
     * Access token of the latest account() call; each call overwrites it.
     */
    public String token;
    /**
     * Null while nothing is bound; only hostServices changes it.
     */
    public ServiceController<BluetoothService> bleService;

    public ScaleRig() throws Exception {
        this(ScaleStandIn.DEFAULT_NAME);
    }

    public ScaleRig(String scaleName) throws Exception {
        // Port 0 lets the system pick a free port. The port chosen ends up in baseUrl, which
        // answerInstead later parses back.
        baseUrl = "http://localhost:" + server.start(0) + "/";
        // System properties apply to the whole JVM, so a later rig in the same run replaces these
        // addresses.
        System.setProperty("kissfit.baseUrl", baseUrl);
        System.setProperty("blesdk.configUrl", baseUrl + "config/get.d");
        // account() posts to baseUrl, so it must come after baseUrl is assigned.
        userId = account(EMAIL, "Ann");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // Code that asks ActivityManager for its running tasks sees a single task with
        // HomeActivity on top.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, HomeActivity.class.getName());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        scale = new ScaleStandIn(app, scaleName, ScaleStandIn.DEFAULT_MAC);
        scale.advertise();
    }

    /** A registered account with its profile filled in; returns its user id, keeps its access token. */
    public int account(String email, String name) throws Exception {
        // Registration comes first, then login, whose data.userinfo supplies both the token and
        // the user id returned below.
        post("user/android/register.d", "email", email, "password", PASSWORD);
        JSONObject user = post("account/android/login.d", "email", email, "password", PASSWORD).getJSONObject("userinfo");
        token = user.getString("accessToken");
        // All profile values travel as form strings, and the token from the login just made
        // authorises the call.
        post("user/android/complete-info.d", "accessToken", token, "realName", name,
                "sex", "2", "height", "168", "birthday", "19900101", "heightUnit", "1", "unit", "1");
        return user.getIntValue("userId");
    }

    public ActivityController<HomeActivity> logIn() {
        return logIn(EMAIL);
    }

    /** Logs in on the login screen and opens the screen it starts (HomeActivity). */
    public ActivityController<HomeActivity> logIn(String email) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.id_login_email_input)).setText(email);
        ((EditText) login.findViewById(R.id.id_login_password_input)).setText(PASSWORD);
        login.findViewById(R.id.id_login_btn).performClick();
        // HomeActivity is built from the intent the app actually started, so the extras the app
        // chose reach it. started() fails the test if none appears within 30 seconds.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup();
        // Called after setup, so a binding made while the home screen started up is given a live
        // service.
        hostServices();
        return home;
    }

    /** Logs out on the me tab; Android then destroys the finished home screen. */
    public void logOut(ActivityController<HomeActivity> home) {
        home.get().findViewById(R.id.id_me_layout).performClick();
        // Idling lets the me tab's content appear before the logout row is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        home.get().findViewById(R.id.logout_ll).performClick();
        // Logging out asks for confirmation; the OK view of the newest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_ok_tv).performClick();
        // The controller takes the activity through pause, stop and destroy itself, so unbinding
        // in those steps happens before hostServices checks.
        home.pause().stop().destroy();
        hostServices();
        // Waits for, and consumes, the LoginActivity intent, so a later started() call does not
        // find it.
        started(LoginActivity.class);
    }

    /** The next activity the app starts of that class (others started before it are passed over). */
    public Intent started(Class<?> activity) {
        // A one-element array because the lambda may only capture effectively final locals while
        // the loop must store its result.
        Intent[] found = new Intent[1];
        idleUntil(activity.getSimpleName() + " started", () -> {
            // Drains the started-activity queue until a match is found. Non-matching intents are
            // consumed and lost, while intents after the match stay queued. Example: with
            // LoginActivity and then HomeActivity queued, asking for HomeActivity drops the first
            // and returns the second.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                // An intent without an explicit component never matches.
                found[0] = activity.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Android's part for the bound BluetoothService: it lives while someone is bound to it. */
    public void hostServices() {
        // Bound means any service connection at all, not only one to BluetoothService.
        boolean bound = !shadowOf(app).getBoundServiceConnections().isEmpty();
        if (bound && bleService == null) {
            // Only create() runs; no bind or start callback is delivered to the service.
            bleService = Robolectric.buildService(BluetoothService.class).create();
        } else if (!bound && bleService != null) {
            bleService.destroy();
            bleService = null;
        }
    }

    /** The user switches Bluetooth on or off. */
    public void bluetooth(boolean on) {
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(on);
        // The broadcast tells registered receivers of the change that the shadow adapter's new
        // state already reflects.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /**
     * Sends pairs as an urlencoded form, with names and values alternating. Values are encoded and
     * names are not, so ("name", "a b") becomes name=a+b. An odd count throws
     * ArrayIndexOutOfBoundsException at the last name.
     */
    public JSONObject post(String route, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + route).openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        // The \A delimiter makes the whole body a single token. HttpURLConnection throws an
        // IOException from getInputStream for an error status, so a failed route fails the test
        // here.
        JSONObject reply = JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        return reply.getJSONObject("data");
    }

    /**
     * Stops the replacement server and answers every request on its port instead: reply gives the
     * JSON body for a request path, or null for an HTTP 500 without a body. Stop the one returned.
     */
    public HttpServer answerInstead(Function<String, String> reply) throws IOException {
        server.stop();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(baseUrl.replaceAll("\\D", ""))), 0);
        http.createContext("/", ex -> {
            String text = reply.apply(ex.getRequestURI().getPath());
            byte[] body = text == null ? new byte[0] : text.getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json");
            // A length of -1 tells HttpServer there is no body, and writing the empty array then
            // adds nothing.
            ex.sendResponseHeaders(text == null ? 500 : 200, text == null ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.start();
        return http;
    }

    /** Home, opened for a stored man of 175 cm born 1990 (user 7), with the server running. */
    public static HomeActivity homeForStoredUser() throws Exception {
        // Needs no ScaleRig: it starts a separate StubServer and points the same property at it.
        // It stores the user both in the database through UserQuery and as current user before
        // HomeActivity is created.
        System.setProperty("kissfit.baseUrl", "http://localhost:" + new StubServer().start(0) + "/");
        UserBase user = new UserBase();
        user.setUserId(7);
        user.setHeight(175);
        user.setSex((short) 1);
        user.setBirthday(19900101);
        new UserQuery().create(user);
        UserManager.getInstance().saveCurrentUser(user);
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("tagActivity", "")).setup().get();
    }

    /** Runs the main looper (and real time for the worker threads) until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        // The deadline is 30 seconds of wall-clock time. A condition that already holds returns
        // without idling.
        long end = System.currentTimeMillis() + 30000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            // idleFor moves the main looper's clock forward 100 ms and runs whatever becomes due.
            // The 20 ms real sleep gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Uses the last evaluation rather than checking again, so a condition that turns true only
        // after the deadline still fails.
        assertTrue("timed out waiting for " + what, met);
    }
}
