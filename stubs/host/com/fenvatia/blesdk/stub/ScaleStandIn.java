/*
 * A connection attempt reaches accept() through the shadow device's interceptor 30 ms later, and
 * is taken only while advertising and not yet connected. accept() then swaps the app's gatt
 * callback for Link, which forwards each callback to the app and schedules the scale's answer on
 * the main looper. Answers go through send(), which holds them in pending until a 2902 descriptor
 * is written with ENABLE_NOTIFICATION_VALUE, and drops them once a disconnect has cleared gatt.
 */
package com.fenvatia.blesdk.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth body scale (a device that can't be had here), played under
 * Robolectric's Bluetooth shadows. It advertises under its name, accepts the GATT connection with
 * write FFE9 under FFE5 and notify FFE4 (with its 0x2902 descriptor) under FFE0, reads the frames
 * the app writes ({@code 0D LEN TYPE ... XOR}), keeps its own table of users from them and answers
 * as the scale does: profile ack (type 06, from version 0x15 on), time (17), user-list entries (03)
 * and memory full (04). A Wi-Fi model (name with -IS2P) also has FFE6 under FFE0, where the app
 * reads Wi-Fi/clock/screen answers; those frames (0x20-0x27) are recorded, not answered.
 * Its notifications go out only once the app has enabled them. When someone
 * steps on, it sends live weights (01) and then the final reading (02) for the user the app last
 * sent as current, stamped with its clock (set by the app's 0x11 frame). Its own work runs on the
 * main looper, so a test drives it by idling that looper.
 */
public class ScaleStandIn {

    public static final String DEFAULT_NAME = "FENVATIA-SIGNAL-C1";
    public static final String DEFAULT_MAC = "C8:FD:19:5C:00:01";
    private static final long ADVERT_MS = 200, ANSWER_MS = 30, LIVE_MS = 300;

    /** A user as the scale stores it from a 0x10 frame. */
    public static class User {
        public final int id, height, sex, age, waist, bust, unit, bodyType;
        public final double basisWeight;

        User(byte[] f) {
            id = int4(f, 4);
            height = f[8] & 0xFF;
            sex = f[9] & 0xFF;
            age = f[10] & 0xFF;
            waist = f[11] & 0xFF;
            bust = f[12] & 0xFF;
            basisWeight = (((f[13] & 0xFF) << 8) | (f[14] & 0xFF)) / 100.0;
            unit = f[15];
            bodyType = f[16];
        }
    }

    /** Protocol version byte of every frame it sends. */
    public int version = 0x16;
    /** How many users it can store. */
    public int capacity = 8;
    public int rssi = -50;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<String> received = new ArrayList<>();
    private final List<byte[]> pending = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifier;
    private boolean advertising, notifying, dropping;
    private int currentUser, acks, clockOffset;

    public ScaleStandIn(Context context) {
        this(context, DEFAULT_NAME, DEFAULT_MAC);
    }

    public ScaleStandIn(Context context, String name, String mac) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        byte[] n = name.getBytes();
        scanRecord = Arrays.copyOf(new byte[] {2, 1, 6, (byte) (n.length + 1), 9}, n.length + 5);
        System.arraycopy(n, 0, scanRecord, 5, n.length);
        shadowOf(device).setGattConnectionInterceptor(g -> main.postDelayed(() -> accept(g), ANSWER_MS));
    }

    /** Wakes up and advertises (every 200 ms while no one is connected). */
    public synchronized void advertise() {
        advertising = true;
        main.removeCallbacks(advert);
        main.post(advert);
    }

    /** Goes to sleep: stops advertising and drops the connection. */
    public synchronized void sleep() {
        advertising = false;
        if (gatt != null) {
            dropping = true;
            shadowOf(gatt).notifyDisconnection(device.getAddress());
            dropping = false;
        }
    }

    /** Someone steps on: live weights settle on kg, then the final reading goes out. */
    public void stepOn(double kg, int impedance) {
        int w = (int) Math.round(kg * 100);
        int[] live = {w / 2, w * 4 / 5, w * 19 / 20, w};
        for (int i = 0; i < live.length; i++) {
            byte[] frame = frame(0x01, 0, 0, 0, 0, live[i] >> 8, live[i]);
            main.postDelayed(() -> send(frame), i * LIVE_MS);
        }
        main.postDelayed(() -> {
            int t = clock(), u = currentUserId();
            send(frame(0x02, 0, t >> 24, t >> 16, t >> 8, t, u >> 24, u >> 16, u >> 8, u, w >> 8, w, impedance >> 8, impedance));
        }, live.length * LIVE_MS);
    }

    public synchronized boolean isConnected() {
        return gatt != null;
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized int currentUserId() {
        return currentUser;
    }

    /** Every frame the app wrote, as upper-case hex. */
    public synchronized List<String> framesReceived() {
        return new ArrayList<>(received);
    }

    /** How many weight acknowledgements (0x14) the app sent. */
    public synchronized int acks() {
        return acks;
    }

    private final Runnable advert = new Runnable() {
        @Override
        public void run() {
            synchronized (ScaleStandIn.this) {
                if (!advertising) {
                    return;
                }
                if (gatt == null) {
                    // Only callbacks registered through the older startLeScan API hear this
                    // advertisement, so an app scanning with BluetoothLeScanner and a ScanCallback
                    // finds nothing here, though a real advertiser is seen by both.
                    for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                        scan.onLeScan(device, rssi, scanRecord);
                    }
                }
            }
            main.postDelayed(this, ADVERT_MS);
        }
    };

    private synchronized void accept(BluetoothGatt g) {
        if (!advertising || gatt != null || shadowOf(g).isClosed()) {
            return;
        }
        BluetoothGattService write = new BluetoothGattService(uuid("ffe5"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        write.addCharacteristic(new BluetoothGattCharacteristic(uuid("ffe9"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService read = new BluetoothGattService(uuid("ffe0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifier = new BluetoothGattCharacteristic(uuid("ffe4"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifier.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        read.addCharacteristic(notifier);
        BluetoothGattCharacteristic wifi = new BluetoothGattCharacteristic(uuid("ffe6"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        wifi.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        if (device.getName().contains("-IS2P")) { // the Wi-Fi model
            read.addCharacteristic(wifi);
            shadowOf(g).allowCharacteristicNotification(wifi);
        }
        shadowOf(g).addDiscoverableService(write);
        shadowOf(g).addDiscoverableService(read);
        shadowOf(g).allowCharacteristicNotification(notifier);
        app = shadowOf(g).getGattCallback();
        shadowOf(g).setGattCallback(new Link());
        gatt = g;
        shadowOf(g).notifyConnection(device.getAddress());
    }

    /** Sits between the shadow gatt and the app's callback: the scale's side of the link. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            synchronized (ScaleStandIn.this) {
                if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    if (g != gatt) {
                        return;
                    }
                    gatt = null;
                    notifying = false;
                    pending.clear();
                    // The app hangs up with disconnect() and close() together; Android then calls
                    // back no more. Only a drop by the scale reaches the app.
                    if (!dropping) {
                        return;
                    }
                }
            }
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            main.postDelayed(() -> onFrame(frame), ANSWER_MS);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            boolean on = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, d, status);
            // Any 2902 write sets the one notifying flag, so switching FFE6's notifications on or
            // off also switches FFE4's, whereas each characteristic has its own configuration
            // descriptor on a real GATT server.
            main.post(() -> setNotifying(on));
        }
    }

    private synchronized void setNotifying(boolean on) {
        notifying = on && gatt != null;
        while (notifying && !pending.isEmpty()) {
            send(pending.remove(0));
        }
    }

    private synchronized void send(byte[] frame) {
        if (gatt == null) {
            return;
        }
        if (!notifying) {
            pending.add(frame);
            return;
        }
        notifier.setValue(frame);
        app.onCharacteristicChanged(gatt, notifier, frame);
    }

    private synchronized void onFrame(byte[] f) {
        StringBuilder hex = new StringBuilder();
        for (byte b : f) {
            hex.append(String.format("%02X", b));
        }
        received.add(hex.toString());
        if (f.length < 4 || f[0] != 0x0D || (f[1] & 0xFF) != f.length || f[f.length - 1] != xor(f)) {
            return;
        }
        switch (f[2]) {
            case 0x10:
                onUser(f);
                break;
            case 0x11:
                clockOffset = int4(f, 3) - (int) (System.currentTimeMillis() / 1000);
                break;
            case 0x12:
                int i = 0;
                for (int id : users.keySet()) {
                    send(frame(0x03, users.size(), ++i, id >> 24, id >> 16, id >> 8, id));
                }
                break;
            case 0x14:
                acks++;
                break;
            case 0x15:
                users.clear();
                currentUser = 0;
                break;
            case 0x17:
                int t = clock();
                send(frame(0x17, t >> 24, t >> 16, t >> 8, t));
                break;
            default:
                break;
        }
    }

    /** 0x10: op 01 add/update, 03 add/query, 02 delete. */
    private void onUser(byte[] f) {
        int op = f[3], id = int4(f, 4);
        if (op == 2) {
            users.remove(id);
            if (currentUser == id) {
                currentUser = 0;
            }
            return;
        }
        if (!users.containsKey(id) && users.size() >= capacity) {
            send(frame(0x04));
            return;
        }
        if (op == 1 || !users.containsKey(id)) {
            users.put(id, new User(f));
        }
        currentUser = id;
        if (version >= 0x15) {
            send(frame(0x06, op, id >> 24, id >> 16, id >> 8, id));
        }
    }

    private int clock() {
        return (int) (System.currentTimeMillis() / 1000) + clockOffset;
    }

    /** {@code 0D VER LEN TYPE payload XOR}; LEN counts every byte. */
    private byte[] frame(int type, int... payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = 0x0D;
        f[1] = (byte) version;
        f[2] = (byte) f.length;
        f[3] = (byte) type;
        for (int i = 0; i < payload.length; i++) {
            f[4 + i] = (byte) payload[i];
        }
        f[f.length - 1] = xor(f);
        return f;
    }

    private static byte xor(byte[] f) {
        byte x = 0;
        for (int i = 1; i < f.length - 1; i++) {
            x ^= f[i];
        }
        return x;
    }

    private static int int4(byte[] f, int at) {
        return ((f[at] & 0xFF) << 24) | ((f[at + 1] & 0xFF) << 16) | ((f[at + 2] & 0xFF) << 8) | (f[at + 3] & 0xFF);
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }
}
