/*
 * Stand-in for the app's vendor server, which can't be had here (its hosts in common.ApiConfig are
 * placeholders). It plays, on localhost only and with in-memory state:
 * - the app API the Retrofit interfaces in logic.network.api, OssService and
 *   TokenRefreshInterceptor call: form POSTs answered with {"result":{"code","msg"},"data"};
 * - the scale SDK's config/get.d (server time and waveRangeWeight);
 * - the OSS bucket the avatar upload PUTs to, checking the STS key, token and signature, answering
 *   errors in OSS XML.
 * Routes match the end of the path, so any base URL prefix works. Accounts are made through
 * register; verification codes are "mailed" to stdout.
 */
package com.dormetia.odm.kissfit.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {
    /** Account status: 0 active, 1 disabled (login code 105), 2 deleted (106). */
    public static final int ACCOUNT_ACTIVE = 0, ACCOUNT_DISABLED = 1, ACCOUNT_DELETED = 2;
    static final long ACCESS_TTL = 2 * 3600_000L, REFRESH_TTL = 30 * 86400_000L, STS_TTL = 3600_000L;
    static final long CODE_TTL = 10 * 60_000L, CODE_INTERVAL = 60_000L;
    static final String[] ROUTES = {"account/android/login.d", "account/android/user-info.d",
            "account/android/refresh-token.d", "user/android/register.d", "user/android/complete-info.d",
            "user/android/edit-info.d", "user/android/device-list.d", "user/android/users-by-ids.d",
            "child/android/add.d", "child/android/delete.d", "scale/android/save.d", "scale/android/weight-infos.d",
            "scale/android/weight-charts.d", "scale/android/delete.d", "password/android/send-code.d",
            "password/android/check-code.d", "password/android/reset.d", "app/android/contact.d",
            "sts/android/for-oss.d", "config/get.d"};

    /** Server configuration, served as is; a test may change it before the app asks. */
    public final JSONObject contact = JSON.parseObject("{\"Contact\":\"Dormetia ODM\",\"Cooperation:\":\"business@kissfit.example\","
            + "\"Feedback:\":\"support@kissfit.example\",\"Website:\":\"http://www.kissfit.example\"}", Feature.OrderedField);
    public final JSONArray products = JSON.parseArray("[{\"id\":1,\"deviceId\":1,\"productModel\":\"FENVATIA-SIGNAL\",\"name\":\"KissFit Scale\","
            + "\"productDesc\":\"Body fat scale\",\"deviceName\":\"FENVATIA-SIGNAL\",\"productPictureUrl\":\"\",\"devicePictureUrl\":\"\","
            + "\"myBindDevice\":false}]");
    public volatile float waveRangeWeight = 20f;
    public final List<String> buckets = new ArrayList<>(Collections.singletonList("en-init-odm"));

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** An access token (pair: its refresh token) or a refresh token of an account's main user. */
    static class Token {
        int userId;
        String pair;
        long until;
    }

    static class Sts {
        String secret, token;
        long until;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> accounts = new HashMap<>();      // e-mail -> account
    private final Map<Integer, JSONObject> users = new TreeMap<>();        // userId -> user as the app reads it
    private final Map<String, Token> access = new HashMap<>(), refresh = new HashMap<>();
    private final Map<Integer, TreeMap<Integer, JSONObject>> records = new HashMap<>(); // userId -> timeStamp -> record
    private final Map<Integer, TreeMap<Integer, JSONObject>> charts = new HashMap<>();  // userId -> dateNum -> chart
    private final Map<String, String[]> codes = new HashMap<>();          // e-mail -> {code, sentAt, until}
    private final Map<String, Sts> stsKeys = new HashMap<>();
    private final Map<String, byte[]> objects = new LinkedHashMap<>();    // "bucket/key" -> bytes
    private int nextId = 1;
    private long version;
    private HttpServer server;
    private ExecutorService executor;

    /** Starts on localhost; port 0 takes any free port. Returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer: base URL http://localhost:" + port + "/ (app: -Dkissfit.baseUrl=http://localhost:" + port + "/)");
        new CountDownLatch(1).await();
    }

    // ---- test hooks ----

    /** The last code "mailed" to this address, or null. */
    public synchronized String lastVerificationCode(String email) {
        String[] c = codes.get(norm(email));
        return c == null ? null : c[0];
    }

    /** Makes every access token of the account expired, as if its lifetime had run out. */
    public synchronized void expireAccessTokens(String email) {
        JSONObject acc = accounts.get(norm(email));
        for (Token t : access.values()) {
            if (acc != null && t.userId == acc.getIntValue("userId")) {
                t.until = 0;
            }
        }
    }

    public synchronized void setAccountStatus(String email, int status) {
        accounts.get(norm(email)).put("status", status);
    }

    /** Uploaded objects by "bucket/key". */
    public synchronized Map<String, byte[]> objects() {
        return new LinkedHashMap<>(objects);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Of the OSS API, this stub plays only PutObject. Any PUT, whatever its path, is
            // stored as an upload. A GET for an object matches no route and gets a plain-text 404,
            // where OSS would return the object or an XML error.
            if ("PUT".equals(ex.getRequestMethod())) {
                putObject(ex);
                return;
            }
            String path = ex.getRequestURI().getPath(), route = null;
            for (String r : ROUTES) {
                if (path.endsWith("/" + r)) {
                    route = r;
                }
            }
            if (route == null || !"POST".equals(ex.getRequestMethod())) {
                send(ex, route == null ? 404 : 405, "text/plain", (route == null ? "Not Found" : "Method Not Allowed").getBytes());
                return;
            }
            JSONObject result = new JSONObject(true);
            Object data = null;
            int code = 0;
            String msg = "success";
            try {
                Map<String, String> p = params(ex);
                synchronized (this) {
                    data = call(route, p);
                }
            } catch (Fail f) {
                code = f.code;
                msg = f.getMessage();
            } catch (IllegalArgumentException | JSONException e) {
                code = 3;
                msg = "parameter error";
            } catch (RuntimeException e) {
                e.printStackTrace();
                code = 1;
                msg = "server error";
            }
            System.out.println("StubServer: " + route + " -> " + code + " " + msg);
            result.put("code", code);
            result.put("msg", msg);
            JSONObject body = new JSONObject(true);
            body.put("result", result);
            body.put("data", data);
            send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(body, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Query parameters (ApiParamsInterceptor's accessToken, userId) and the form body, which wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String text : new String[]{query, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return p;
    }

    // ---- API ----

    private Object call(String route, Map<String, String> p) {
        switch (route) {
            case "account/android/login.d":
                return login(p.get("email"), p.get("password"));
            case "account/android/refresh-token.d":
                return refresh(p.get("userId"), p.get("refreshToken"));
            case "user/android/register.d":
                return register(p);
            case "password/android/send-code.d":
                return sendCode(p.get("email"));
            case "password/android/check-code.d":
                checkCode(p.get("email"), p.get("vcode"));
                return null;
            case "password/android/reset.d":
                String email = checkCode(p.get("email"), p.get("vcode"));
                if (isEmpty(p.get("newPwd"))) {
                    throw new Fail(116, "password is empty");
                }
                accounts.get(email).put("password", p.get("newPwd"));
                codes.remove(email);
                return null;
            case "app/android/contact.d":
                return contact;
            case "config/get.d":
                JSONObject config = new JSONObject();
                config.put("currentTimestamp", System.currentTimeMillis() / 1000);
                config.put("waveRangeWeight", waveRangeWeight);
                return config;
            default:
        }
        Token session = session(p.get("accessToken"));
        JSONObject main = users.get(session.userId), user = main;
        if (p.get("userId") != null) {
            user = users.get(Integer.parseInt(p.get("userId")));
            if (user == null || (user != main && user.getIntValue("puId") != session.userId)) {
                throw new Fail(2, "unauthorized");
            }
        }
        switch (route) {
            case "account/android/user-info.d":
                return userData(main, p.get("accessToken"), session.pair);
            case "user/android/complete-info.d":
                profile(user, p, true);
                user.put("sex", sex(p.get("sex")));
                user.put("status", 0);
                return null;
            case "user/android/edit-info.d":
                profile(user, p, false);
                user.put("avatarUrl", avatar(p.get("avatarUrl")));
                return null;
            case "user/android/device-list.d":
                JSONObject list = new JSONObject();
                list.put("productList", products);
                return list;
            case "user/android/users-by-ids.d":
                return summaries(p.get("userIds"));
            case "child/android/add.d":
                return addChild(main, p);
            case "child/android/delete.d":
                JSONObject child = users.get(Integer.parseInt(p.get("childId")));
                if (child == null || child.getIntValue("puId") != session.userId) {
                    throw new Fail(3, "no such family member");
                }
                users.remove(child.getIntValue("userId"));
                records.remove(child.getIntValue("userId"));
                charts.remove(child.getIntValue("userId"));
                return null;
            case "scale/android/save.d":
                saveWeights(main, JSON.parseArray(p.get("weights")));
                return null;
            case "scale/android/weight-infos.d":
                return since(records.get(user.getIntValue("userId")), p.get("syncTime"));
            case "scale/android/weight-charts.d":
                return since(charts.get(user.getIntValue("userId")), p.get("syncTime"));
            case "scale/android/delete.d":
                TreeMap<Integer, JSONObject> own = records.get(user.getIntValue("userId"));
                JSONObject gone = own == null ? null : own.remove(Integer.parseInt(p.get("timeStamp")));
                if (gone == null) {
                    throw new Fail(3, "no such record");
                }
                rebuildChart(main, user.getIntValue("userId"), gone.getIntValue("timeStamp"));
                basisWeight(user.getIntValue("userId"));
                return null;
            case "sts/android/for-oss.d":
                return sts(p.get("code"));
            default:
                throw new IllegalStateException(route);
        }
    }

    private Token session(String accessToken) {
        Token t = accessToken == null ? null : access.get(accessToken);
        if (t == null || t.until < System.currentTimeMillis()
                || accountOf(users.get(t.userId)).getIntValue("status") != ACCOUNT_ACTIVE) {
            throw new Fail(2, "unauthorized");
        }
        return t;
    }

    private Object login(String email, String password) {
        JSONObject acc = accounts.get(email(email));
        if (isEmpty(password)) {
            throw new Fail(116, "password is empty");
        } else if (acc == null) {
            throw new Fail(103, "account does not exist");
        } else if (acc.getIntValue("status") == ACCOUNT_DISABLED) {
            throw new Fail(105, "account disabled");
        } else if (acc.getIntValue("status") == ACCOUNT_DELETED) {
            throw new Fail(106, "account deleted");
        } else if (!password.equals(acc.getString("password"))) {
            throw new Fail(107, "wrong password");
        }
        String refreshToken = grant(refresh, acc.getIntValue("userId"), null, REFRESH_TTL);
        return userData(users.get(acc.getIntValue("userId")), grant(access, acc.getIntValue("userId"), refreshToken, ACCESS_TTL), refreshToken);
    }

    private String grant(Map<String, Token> tokens, int userId, String pair, long ttl) {
        Token t = new Token();
        t.userId = userId;
        t.pair = pair;
        t.until = System.currentTimeMillis() + ttl;
        String key = token(24);
        tokens.put(key, t);
        return key;
    }

    /** A new access token; the refresh token stays, so renewals racing each other all succeed. */
    private Object refresh(String userId, String refreshToken) {
        Token t = refreshToken == null ? null : refresh.get(refreshToken);
        if (t == null || t.until < System.currentTimeMillis() || !String.valueOf(t.userId).equals(userId)) {
            throw new Fail(2, "unauthorized");
        }
        JSONObject data = new JSONObject();
        data.put("accessToken", grant(access, t.userId, refreshToken, ACCESS_TTL));
        data.put("refreshToken", refreshToken);
        return data;
    }

    /** The account's main user with the caller's tokens, and its family members. */
    private JSONObject userData(JSONObject main, String accessToken, String refreshToken) {
        JSONObject info = main.clone();
        info.put("accessToken", accessToken);
        info.put("refreshToken", refreshToken);
        JSONArray nodes = new JSONArray();
        for (JSONObject u : users.values()) {
            if (u.getIntValue("puId") == main.getIntValue("userId")) {
                nodes.add(u);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("isexistnode", !nodes.isEmpty());
        data.put("userinfo", info);
        data.put("nodes", nodes);
        return data;
    }

    private Object register(Map<String, String> p) {
        String email = email(p.get("email"));
        if (isEmpty(p.get("password"))) {
            throw new Fail(116, "password is empty");
        } else if (accounts.containsKey(email)) {
            throw new Fail(112, "account already registered");
        }
        JSONObject user = newUser(0);
        user.put("userName", email);
        user.put("realName", email.substring(0, email.indexOf('@')));
        user.put("status", 1);
        JSONObject acc = new JSONObject();
        acc.put("email", email);
        acc.put("password", p.get("password"));
        acc.put("status", ACCOUNT_ACTIVE);
        acc.put("userId", user.getIntValue("userId"));
        acc.put("country", p.get("country"));
        acc.put("timeZone", isEmpty(p.get("timeZone")) ? 0 : Integer.parseInt(p.get("timeZone")));
        accounts.put(email, acc);
        JSONObject data = new JSONObject();
        data.put("userId", user.getIntValue("userId"));
        return data;
    }

    private JSONObject newUser(int puId) {
        JSONObject u = new JSONObject(true);
        u.put("userId", nextId++);
        u.put("realName", "");
        u.put("avatarUrl", null);
        u.put("birthday", 19900101);
        u.put("sex", 1);
        u.put("unit", 1);
        u.put("height", 170);
        u.put("heightUnit", 1);
        u.put("basisWeight", 0);
        u.put("status", 0);
        u.put("puId", String.valueOf(puId));
        u.put("relevanceName", 0);
        u.put("createTime", System.currentTimeMillis());
        users.put(u.getIntValue("userId"), u);
        return u;
    }

    /** Fields both profile forms carry; every one must be sent. */
    private static void profile(JSONObject u, Map<String, String> p, boolean nameRequired) {
        String name = p.get("realName");
        if (name == null || (nameRequired && name.trim().isEmpty())) {
            throw new Fail(3, "realName is empty");
        }
        u.put("realName", name);
        for (String k : new String[]{"height", "birthday", "heightUnit", "unit"}) {
            u.put(k, Integer.parseInt(p.get(k)));
        }
    }

    private static int sex(String sex) {
        int s = Integer.parseInt(sex);
        if (s != 1 && s != 2) {
            throw new Fail(3, "parameter error");
        }
        return s;
    }

    private static String avatar(String url) {
        return isEmpty(url) || "null".equals(url) ? null : url;
    }

    private JSONObject addChild(JSONObject main, Map<String, String> p) {
        int sex = sex(p.get("sex")), relevance = Integer.parseInt(p.get("relevanceName"));
        JSONObject scratch = new JSONObject();
        profile(scratch, p, true);
        JSONObject child = newUser(main.getIntValue("userId"));
        child.putAll(scratch);
        child.put("sex", sex);
        child.put("relevanceName", relevance);
        child.put("avatarUrl", avatar(p.get("avatarUrl")));
        JSONObject data = new JSONObject();
        data.put("userinfo", child);
        return data;
    }

    private JSONArray summaries(String ids) {
        JSONArray out = new JSONArray();
        for (String id : ids.split(",")) {
            JSONObject u = users.get(Integer.parseInt(id.trim()));
            if (u != null) {
                JSONObject s = new JSONObject(true);
                for (String k : new String[]{"userId", "realName", "relevanceName", "puId", "sex", "avatarUrl"}) {
                    s.put(k, u.get(k) == null ? null : String.valueOf(u.get(k)));
                }
                out.add(s);
            }
        }
        return out;
    }

    // ---- weights ----

    /** Stores the upload forms (WeightInfo.getUploadWeightinfo), one record per user and time stamp. */
    private void saveWeights(JSONObject main, JSONArray weights) {
        for (int i = 0; i < weights.size(); i++) {
            JSONObject u = users.get(weights.getJSONObject(i).getIntValue("userId"));
            if (u == null || (u != main && u.getIntValue("puId") != main.getIntValue("userId"))
                    || weights.getJSONObject(i).getIntValue("timeStamp") <= 0) {
                throw new Fail(3, "parameter error");
            }
        }
        for (int i = 0; i < weights.size(); i++) {
            JSONObject in = weights.getJSONObject(i);
            int userId = in.getIntValue("userId"), ts = in.getIntValue("timeStamp");
            TreeMap<Integer, JSONObject> own = records.computeIfAbsent(userId, k -> new TreeMap<>());
            JSONObject old = own.get(ts), r = new JSONObject(true);
            r.put("weightId", old != null ? old.get("weightId") : (Object) nextId++);
            r.put("userId", userId);
            for (String k : new String[]{"macNo", "deviceName", "deviceNo", "deviceUUID", "weight", "fat", "resistance", "createTime"}) {
                if (in.get(k) != null) {
                    r.put(k, in.get(k));
                }
            }
            if (in.get("deviceVer") != null) {
                r.put("deviceVersion", in.getString("deviceVer"));
            }
            r.put("dataSource", in.getIntValue("dataType"));
            r.put("timeStamp", ts);
            r.put("version", nextVersion());
            own.put(ts, r);
            rebuildChart(main, userId, ts);
            basisWeight(userId);
        }
    }

    /** A user's basisWeight is the weight of the user's latest record held here, 0 while there is none. */
    private void basisWeight(int userId) {
        TreeMap<Integer, JSONObject> own = records.get(userId);
        users.get(userId).put("basisWeight", own == null || own.isEmpty() ? 0 : own.lastEntry().getValue().get("weight"));
    }

    private long nextVersion() {
        return version = Math.max(version + 1, System.currentTimeMillis());
    }

    /** The day's chart row follows the day's latest record, with the day taken in the account's time zone. */
    private void rebuildChart(JSONObject main, int userId, int timeStamp) {
        TimeZone zone = new SimpleTimeZone(accountOf(main).getIntValue("timeZone") * 1000, "account");
        int dateNum = dateNum(timeStamp, zone);
        JSONObject latest = null;
        TreeMap<Integer, JSONObject> own = records.get(userId);
        for (JSONObject r : own == null ? new ArrayList<JSONObject>() : own.values()) {
            if (dateNum(r.getIntValue("timeStamp"), zone) == dateNum) {
                latest = r;
            }
        }
        TreeMap<Integer, JSONObject> days = charts.computeIfAbsent(userId, k -> new TreeMap<>());
        JSONObject old = days.remove(dateNum);
        if (latest == null) {
            return;
        }
        Calendar cal = Calendar.getInstance(zone);
        cal.setTimeInMillis(latest.getIntValue("timeStamp") * 1000L);
        JSONObject c = new JSONObject(true);
        c.put("wChartId", old != null ? old.get("wChartId") : (Object) nextId++);
        for (String k : new String[]{"userId", "weightId", "weight", "fat", "resistance", "dataSource", "deviceVersion", "timeStamp"}) {
            if (latest.get(k) != null) {
                c.put(k, latest.get(k));
            }
        }
        c.put("dateNum", dateNum);
        c.put("numYear", cal.get(Calendar.YEAR));
        c.put("numQuarter", cal.get(Calendar.MONTH) / 3 + 1);
        c.put("numMonth", cal.get(Calendar.MONTH) + 1);
        c.put("numWeek", (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
        c.put("numDay", cal.get(Calendar.DAY_OF_MONTH));
        c.put("syncCloud", true);
        c.put("version", nextVersion());
        days.put(dateNum, c);
    }

    private static int dateNum(int timeStamp, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setTimeZone(zone);
        return Integer.parseInt(f.format(new Date(timeStamp * 1000L)));
    }

    /** Rows changed after syncTime (0 or empty: all) and the syncTime to send next. */
    private JSONObject since(TreeMap<Integer, JSONObject> rows, String syncTime) {
        long from = isEmpty(syncTime) ? 0 : Long.parseLong(syncTime);
        JSONArray out = new JSONArray();
        for (JSONObject r : rows == null ? new ArrayList<JSONObject>() : rows.values()) {
            if (r.getLongValue("version") > from) {
                out.add(r);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("rows", out);
        data.put("syncTime", Math.max(version, from));
        return data;
    }

    // ---- password reset ----

    private Object sendCode(String email) {
        JSONObject acc = accounts.get(email(email));
        if (acc == null) {
            throw new Fail(510, "account does not exist");
        }
        String[] last = codes.get(acc.getString("email"));
        long now = System.currentTimeMillis();
        if (last != null && now - Long.parseLong(last[1]) < CODE_INTERVAL) {
            throw new Fail(118, "too frequent");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(acc.getString("email"), new String[]{code, String.valueOf(now), String.valueOf(now + CODE_TTL)});
        System.out.println("StubServer: mail to " + acc.getString("email") + ": your verification code is " + code);
        return null;
    }

    /** Returns the account's e-mail when the code is the one last sent and still valid. */
    private String checkCode(String email, String vcode) {
        JSONObject acc = accounts.get(email(email));
        if (acc == null) {
            throw new Fail(510, "account does not exist");
        }
        String[] c = codes.get(acc.getString("email"));
        if (c == null || !c[0].equals(vcode) || Long.parseLong(c[2]) < System.currentTimeMillis()) {
            throw new Fail(108, "wrong verification code");
        }
        return acc.getString("email");
    }

    // ---- accounts ----

    private static String norm(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    private static String email(String email) {
        String e = norm(email);
        if (e.isEmpty()) {
            throw new Fail(115, "e-mail is empty");
        } else if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(113, "e-mail format error");
        }
        return e;
    }

    private JSONObject accountOf(JSONObject mainUser) {
        return accounts.get(mainUser.getString("userName"));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ---- OSS ----

    private JSONObject sts(String code) {
        if (!"1001".equals(code)) {
            throw new Fail(3, "parameter error");
        }
        Sts s = new Sts();
        String id = "STS." + token(12);
        s.secret = token(24);
        s.token = token(48);
        s.until = System.currentTimeMillis() + STS_TTL;
        stsKeys.put(id, s);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("GMT"));
        JSONObject data = new JSONObject(true);
        data.put("AccessKeyId", id);
        data.put("AccessKeySecret", s.secret);
        data.put("SecurityToken", s.token);
        data.put("Expiration", iso.format(new Date(s.until)));
        return data;
    }

    /**
     * PutObject as the SDK sends it for an OSS endpoint: virtual-host style, the bucket named by the
     * Host header (bucket.endpoint), the key by the path. A request sent through an HTTP proxy
     * (absolute URL) works the same.
     */
    private void putObject(HttpExchange ex) throws IOException {
        // The query string is ignored, so a PUT carrying a sub-resource such as ?acl is stored as
        // the object's body, where OSS would run that operation. The signature below also leaves
        // sub-resources out of the signed resource, while OSS includes them.
        String key = URLDecoder.decode(ex.getRequestURI().getRawPath().replace("+", "%2B"), "UTF-8").replaceFirst("^/+", "");
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String bucket = host.contains(".") ? host.substring(0, host.indexOf('.')) : "";
        // The whole body is read into memory with no size check, unlike OSS, which refuses
        // PutObject bodies over 5 GB with EntityTooLarge.
        byte[] data = readAll(ex.getRequestBody());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String id = auth != null && auth.startsWith("OSS ") && auth.contains(":") ? auth.substring(4, auth.lastIndexOf(':')) : null;
        String md5 = ex.getRequestHeaders().getFirst("Content-MD5");
        synchronized (this) {
            Sts s = id == null ? null : stsKeys.get(id);
            String error = null;
            int status = 403;
            if (!buckets.contains(bucket)) {
                status = 404;
                error = "NoSuchBucket:The specified bucket does not exist.";
            } else if (key.isEmpty()) {
                status = 400;
                error = "InvalidObjectName:The specified object is not valid.";
            } else if (id == null) {
                error = "AccessDenied:Anonymous access is forbidden for this operation.";
            } else if (s == null) {
                error = "InvalidAccessKeyId:The OSS Access Key Id you provided does not exist in our records.";
            } else if (s.until < System.currentTimeMillis()) {
                // The Date header enters only the signature here. OSS also rejects a request whose
                // Date is more than 15 minutes off its clock (RequestTimeTooSkewed), but this stub
                // accepts an old signed request for as long as the STS key lives.
                error = "SecurityTokenExpired:The security token you provided has expired.";
            } else if (!s.token.equals(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
                error = "InvalidSecurityToken:The security token you provided is invalid.";
            } else if (!auth.substring(auth.lastIndexOf(':') + 1).equals(sign(ex, s.secret, bucket, key))) {
                error = "SignatureDoesNotMatch:The request signature we calculated does not match the signature you provided.";
            } else if (md5 != null && !md5.equals(Base64.getEncoder().encodeToString(digest(data)))) {
                status = 400;
                error = "InvalidDigest:The Content-MD5 you specified is not valid.";
            }
            String requestId = token(12);
            ex.getResponseHeaders().set("x-oss-request-id", requestId);
            ex.getResponseHeaders().set("Server", "AliyunOSS");
            if (error != null) {
                System.out.println("StubServer: PUT " + bucket + "/" + key + " -> " + error);
                String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error>\n  <Code>" + error.substring(0, error.indexOf(':'))
                        + "</Code>\n  <Message>" + error.substring(error.indexOf(':') + 1) + "</Message>\n  <RequestId>" + requestId
                        + "</RequestId>\n  <HostId>" + (host.isEmpty() ? "localhost" : host) + "</HostId>\n</Error>\n";
                send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
                return;
            }
            objects.put(bucket + "/" + key, data);
            System.out.println("StubServer: PUT " + bucket + "/" + key + " -> " + data.length + " bytes");
            StringBuilder etag = new StringBuilder();
            for (byte b : digest(data)) {
                etag.append(String.format("%02X", b));
            }
            ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
            ex.getResponseHeaders().set("Content-MD5", Base64.getEncoder().encodeToString(digest(data)));
            ex.getResponseHeaders().set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(data)));
            send(ex, 200, "application/octet-stream", new byte[0]);
        }
    }

    /** OSS header signature: HMAC-SHA1 over verb, Content-MD5, Content-Type, Date, x-oss-* headers and /bucket/key. */
    private static String sign(HttpExchange ex, String secret, String bucket, String key) {
        StringBuilder text = new StringBuilder(ex.getRequestMethod()).append('\n');
        for (String h : new String[]{"Content-MD5", "Content-Type", "Date"}) {
            String v = ex.getRequestHeaders().getFirst(h);
            text.append(v == null ? "" : v.trim()).append('\n');
        }
        TreeMap<String, String> oss = new TreeMap<>();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (h.getKey().toLowerCase().startsWith("x-oss-")) {
                oss.put(h.getKey().toLowerCase(), h.getValue().get(0).trim());
            }
        }
        for (Map.Entry<String, String> h : oss.entrySet()) {
            text.append(h.getKey()).append(':').append(h.getValue()).append('\n');
        }
        text.append('/').append(bucket).append('/').append(key);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** CRC-64/ECMA-182 as OSS reports it (reflected, all ones in and out). */
    static long crc64(byte[] data) {
        long crc = -1L;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                crc = (crc >>> 1) ^ (0xC96C5795D7870F42L & -(crc & 1));
            }
        }
        return ~crc;
    }
}
