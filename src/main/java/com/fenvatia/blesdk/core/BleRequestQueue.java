/*
 * Serializes BLE operations through one shared FIFO list and a single worker thread. addBleRequest
 * appends under the lock and signals the condition, starting the worker on first use. The worker
 * waits while the list is empty, takes the head, and processRequest dispatches it by type to the
 * request's own client, reporting START_FAILED when the start call returns false. After a write,
 * with more requests pending, the worker pauses on the same condition and then posts a delayed
 * wakeup through the Handler. The lock guards requestQueue and pairs with condition for every
 * await and signal.
 */
package com.fenvatia.blesdk.core;

import android.content.Context;
import android.os.Handler;

import com.fenvatia.blesdk.bluetooh.service.BleManager;
import com.fenvatia.blesdk.bluetooh.BleByteUtils;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BleRequestQueue {

    private static BleRequestQueue instance;

    private static final String TAG = BleRequestQueue.class.getSimpleName();

    private AbstractClientBle currentClient;

    private BleRequest currentRequest = null;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * this singleton.
     */
    private Handler handler = new Handler();

    private Lock lock = new ReentrantLock();

    private final Condition condition = lock.newCondition();

    /**
     * Set to true by startThread; the worker loops while it stays true.
     */
    private boolean running = false;

    /**
     * Pending wakeup, kept so that posting a new one can cancel it first.
     */
    WakeupTask wakeupTask;

    private ArrayList<BleRequest> requestQueue = new ArrayList<>();

    private Thread thread;

    public BleRequestQueue(Context context) {
    }

    public static synchronized BleRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new BleRequestQueue(context);
        }
        return instance;
    }

    private void startThread() {
        if (!running) {
            running = true;
            thread = new Thread(new QueueRunnable(), "BleConnectThread");
            thread.start();
        }
    }

    private void processRequest(BleRequest request) {
        boolean result = false;
        currentRequest = request;
        if (currentRequest != null) {
            currentClient = request.getClientBle();
            if (currentClient == null) {
                AppLogger.error("mira", "bleconnect clientble is null.......");
            }
            // The client receives the request before the start call, because
            // characteristicNotification tells enable, indication and stop apart by the client's
            // current request type rather than by an argument.
            currentClient.setBleRequest(currentRequest);
            switch (currentRequest.requestType) {
                case CONNECT_GATT:
                    result = currentClient.connect(currentRequest.address);
                    break;
                case DISCOVER_SERVICE:
                    result = currentClient.discoverServices(currentRequest.address);
                    break;
                case CHARACTERISTIC_NOTIFICATION:
                case CHARACTERISTIC_INDICATION:
                case CHARACTERISTIC_STOP_NOTIFICATION:
                    result = currentClient.characteristicNotification(currentRequest.address, currentRequest.characteristic);
                    break;
                case READ_CHARACTERISTIC:
                    result = currentClient.readCharacteristic(currentRequest.address,currentRequest.characteristic);
                    AppLogger.debug(TAG, "result:" + result);
                    break;
                case WRITE_CHARACTERISTIC:
                    // Each queued write puts its own saved bytes back onto the shared
                    // characteristic before writing.
                    currentRequest.characteristic.setValue(currentRequest.bytes);
                    result = currentClient.writeCharacteristic(currentRequest.address, currentRequest.characteristic);
                    AppLogger.debug("mira", "tttt:write action:" + currentRequest.action + " result:" + result);
                    if(currentRequest != null) {
                        BleCharacteristic characteristic = currentRequest.characteristic;
                        AppLogger.info("processrequest", "-------processrequest request write: " + currentRequest.requestType + " message:"+ (characteristic != null ? BleByteUtils.byteToStr(characteristic.getValue()) : "null  write result:" + result));
                    }   break;
                default:
                    break;
            }
            // On a failed start the client is told with START_FAILED and currentRequest is
            // cleared. A started request stays current until the next one is processed.
            if (!result) {
                this.currentClient.onRequestFailed(currentRequest.address, currentRequest.requestType, BleRequest.FailReason.START_FAILED);
                currentRequest = null;
            }
        }
    }

    /**
     * The lock is held only while taking from the list and is released before processing, so
     * producers can keep adding while a GATT call runs.
     */
    private void processQueue() {
        while (running) {
            lock.lock();
            BleRequest request = null;
            try {
                if (requestQueue.size() <= 0) {
                    // Woken by addBleRequest or a WakeupTask. If the list is still empty, request
                    // stays null and processRequest does nothing with it.
                    condition.await();
                    AppLogger.debug("processrequest",  "processrequest todo await......");

                }
                if (requestQueue.size() > 0) {
                    request = requestQueue.remove(0);
                }
                lock.unlock();
                String devicesName = BleManager.getDevicesName();
                if (devicesName != null && devicesName.contains("FENVATIA-SIGNAL-")) {// short delay before each request for these devices
                    Thread.sleep(200L);
                }
                processRequest(request);
                // After a write, if more requests wait, the worker holds until signalled, or for
                // 1500 ms at most. A wakeup is then posted 1500 ms out, so the next wait on the
                // condition ends by then at the latest.
                if (request != null && request.requestType == RequestType.WRITE_CHARACTERISTIC) {
                    if (requestQueue.size() > 0) {
                        lock.lock();
                        condition.await(1500L, TimeUnit.MILLISECONDS);// hold further requests until the write is signalled
                        lock.unlock(); 
                        wakeupThreadTimeout();
                    }

                }
            } catch (InterruptedException e) {
                lock.unlock();
                AppLogger.debug(TAG, e.getStackTrace().toString());
            }
        }

    }

    /**
     * The first request starts the worker; later requests only signal the waiting worker.
     */
    public void addBleRequest(BleRequest request) {
        lock.lock();
        requestQueue.add(request);
        if (running) {
            if (thread == null) {
                thread = new Thread(new QueueRunnable());
                thread.start();
            }
            condition.signal();
        } else {
            startThread();
        }
        lock.unlock();
    }

    /**
     * Drops waiting requests; the request being processed is not touched.
     */
    public void clear() {
        lock.lock();
        if (requestQueue != null) {
            requestQueue.clear();
        }
        lock.unlock();
    }

    /**
     * Does nothing until some request has been processed, because currentClient is set in
     * processRequest.
     */
    public void disConnectBle(int reason) {
        if (currentClient != null) {
            this.currentClient.disConnectBle(reason);
        }
    }

    /**
     * Empties the list the same way clear does, then logs its size.
     */
    public void init() {
        lock.lock();
        if (requestQueue != null) {
            requestQueue.clear();
        }
        lock.unlock();
        AppLogger.debug(TAG, "queryBleRequests:" + requestQueue.size());
    }

    /**
     * Cancels any pending wakeup and has the Handler signal the worker as soon as possible.
     */
    public void wakeupThread() {
        if (wakeupTask != null) {
            handler.removeCallbacks(wakeupTask);
        }
        wakeupTask = new WakeupTask();
        handler.post(wakeupTask);
    }

    /**
     * Same as wakeupThread, but the signal fires 1500 ms later.
     */
    public void wakeupThreadTimeout() {
        if (wakeupTask != null) {
            handler.removeCallbacks(wakeupTask);
        }
        wakeupTask = new WakeupTask();
        handler.postDelayed(wakeupTask, 1500L);
    }

    /**
     * Runs on the Handler's Looper thread. After a 10 ms sleep it signals the condition under the
     * lock, but only while the worker is marked running.
     */
    class WakeupTask implements Runnable {
        @Override
        public void run() {
            try {
                Thread.sleep(10L);
                lock.lock();
                if (running) {
                    condition.signal();
                }
                lock.unlock();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    protected class QueueRunnable implements Runnable {

        @Override
        public void run() {
            processQueue();
        }
    }
}
