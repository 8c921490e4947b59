/*
 * Keeps an ordered list of open activities and routes delayed messages and Runnables through one
 * main-looper Handler. Each enqueued Message gets a key as its what, with the type in the top byte
 * and a sequence number in the low 16 bits. That key indexes pendingMessages, where the caller's
 * original what and callback are kept. When the Handler fires, dispatchMessage either hands the
 * message to its callback with the original what restored or runs the Runnable, and the key is
 * then dropped. exitApp clears every pending key and disables dispatch before finishing all listed
 * activities.
 */
package com.dormetia.odm.kissfit.ui.basic;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 对Activity进行一些管理操作,比如统一退出,通过handler+message来在Act中做异步调用Fragment中的方法,更新Fragment界面<p/>
 *
 */
public class ActivityHandlerManager {
    private static ActivityHandlerManager instance = null;
    /**
     * Ordered by the last addView call, so the last element is the one getTopActivity returns.
     */
    private List<Activity> activities = null;
    private Handler handler;

    private short messageSeq = 1;

    /**
     * Keyed by the rewritten what; an entry lives from enqueueMessage until the Handler runs it or
     * it is removed, and only keys present here are dispatched.
     */
    private ConcurrentHashMap<Integer, PendingMessage> pendingMessages = new ConcurrentHashMap<Integer, PendingMessage>();

    /**
     * This is true until construction ends. clearPendingMessages sets it back to true, so after
     * exitApp no queued message is dispatched until an activity is added again.
     */
    private boolean messagesDisabled = true;
    private boolean running = true;

    private ActivityHandlerManager() {
        // Bound to the main looper, so callbacks and Runnables run on the UI thread whatever
        // thread enqueued them.
        this.handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                // A message whose key was removed or cleared is skipped here.
                if (pendingMessages.containsKey(msg.what)) {
                    int origWhat = msg.what;
                    ActivityHandlerManager.this.dispatchMessage(msg);
                    // dispatchMessage may set msg.what back to the caller's value; restoring the
                    // key lets the map removal below hit the right entry.
                    msg.what = origWhat;

                    pendingMessages.remove(msg.what);
                }

                // Also drops any other queued message that carries the same what.
                removeMessages(msg.what);
            }
        };
        this.activities = new LinkedList<Activity>();
        this.messagesDisabled = false;
    }

    private class PendingMessage {
        public int what;
        public Message message = null;
        public Callback callback = null;

        public PendingMessage(int what, Message message, Callback callback) {
            this.what = what;
            this.message = message;
            this.callback = callback;
        }
    }

    private void clearPendingMessages() {
        Iterator<Integer> it = this.pendingMessages.keySet().iterator();

        while (it.hasNext()) {
            int what = it.next();

            this.handler.removeMessages(what);
        }

        this.pendingMessages.clear();
        this.messagesDisabled = true;
    }

    private void dispatchMessage(Message msg) {
        if (this.messagesDisabled) {
            return;
        }

        // The top byte picks the kind: 0 for callback messages, 1 for Runnables; for example, key
        // 0x01000005 gives 1.
        switch ((msg.what >> 24) & 0xff) {
            case 0: {
                PendingMessage pendingMsg = this.pendingMessages.get(msg.what);

                if (pendingMsg != null) {
                    // The callback receives the caller's original what, not the key.
                    msg.what = pendingMsg.what;

                    if (pendingMsg.callback != null) {
                        pendingMsg.callback.handleMessage(msg);
                    }
                }

                break;
            }

            case 1: {
                Runnable run = (Runnable) msg.obj;

                run.run();

                break;
            }
        }
    }

    private synchronized void enqueueMessage(Message msg, boolean useRunnable, long delay, Callback callback) {
        int extWhat = 0;

        // 高8位存放消息类型,低16位存放序号
        if (useRunnable) {
            // With what 1 this yields 0x01000000, and with sequence 5 the key becomes 0x01000005;
            // callback messages keep a zero top byte, so their key is just the sequence number.
            extWhat |= (msg.what << 24) & ~0xffffff;
        }

        extWhat |= messageSeq & 0xffff;

        ++this.messageSeq;

        // messageSeq is a short and wraps to negative after 32767, so sequence numbers cycle
        // through 1..32767; 0 is left to plain posted Runnables, which handleMessage would remove.
        // A key still pending after 32767 further posts is overwritten.
        if (this.messageSeq < 0) {
            this.messageSeq = 1;
        }

        int origWhat = msg.what;

        // The caller's Message now carries the key, and preMessage sees it, so a caller can keep
        // it for removeMessageFromHandler.
        msg.what = extWhat;

        // Registered before sending, so even a zero-delay message finds its entry when it is
        // handled.
        this.pendingMessages.put(extWhat, new PendingMessage(origWhat, msg, callback));

        if (callback != null) {
            callback.preMessage(msg);
        }

        this.handler.sendMessageDelayed(msg, delay);
    }

    public static ActivityHandlerManager getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new ActivityHandlerManager();
        }

        return instance;
    }

    /**
     * 动态取得当前最前面的activity
     */
    public Activity getTopActivity() {
        if (activities == null || activities.size() <= 0) {
            return null;
        }

        // Most recently added activity, because addView moves repeats to the end.
        return activities.get(activities.size() - 1);
    }

    public interface Callback {
        public void preMessage(Message msg);

        public void handleMessage(Message msg);
    }

    public synchronized void addView(Activity activity) {
        if (activity != null) {
            this.messagesDisabled = false;
            // Re-adding an existing activity moves it to the end, making it the top; any add also
            // re-enables dispatch after exitApp.
            if (!this.activities.contains(activity)) {
                this.activities.add(activity);
            } else {
                this.activities.remove(activity);
                this.activities.add(activity);
            }
        }
    }

    public synchronized void delView(Activity activity) {
        if (activity != null) {
            if (this.activities.contains(activity)) {
                this.activities.remove(activity);
            }
        }
    }

    public void exitAllActivity() {
        {
            // A copy: finish() takes each activity out of this list.
            for (Activity activity : new LinkedList<Activity>(this.activities)) {
                activity.finish();
            }
        }
    }

    public void exitApp(Activity onActivity, boolean forceKill) {
        // This disables dispatch of queued messages and Runnables until the app is reopened.
        this.clearPendingMessages();
        exitAllActivity();
        if (forceKill) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public Handler getHandler() {
        return this.handler;
    }

    public boolean hasView(String name) {
        boolean result = false;

        // Matches by simple class name only, so classes with the same simple name in different
        // packages both match.
        for (Activity activity : this.activities) {
            if (activity == null) {
                continue;
            }

            String simpleName = activity.getClass().getSimpleName();

            if (name != null && name.equals(simpleName)) {
                result = true;

                break;
            }
        }

        return result;
    }

    public void postRunnableDelayedToHandler(Runnable runnable, long delay) {
        Message msg = new Message();
        // This what becomes the top-byte type 1 that dispatchMessage treats as a Runnable.
        msg.what = 1;
        msg.obj = runnable;

        this.enqueueMessage(msg, true, delay, null);
    }

    public void postRunnableToHandler(Runnable runnable) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = runnable;

        this.enqueueMessage(msg, true, 0, null);
    }

    public void removeMessageFromHandler(Message msg) {
        // msg.what must still hold the key written by enqueueMessage; an unknown key does nothing.
        if (this.pendingMessages.containsKey(msg.what)) {
            this.handler.removeMessages(msg.what);
            this.pendingMessages.remove(msg.what);
        }
    }

    public void sendMessageDelayedToHandler(Message msg, long delay, Callback callback) {
        this.enqueueMessage(msg, false, delay, callback);
    }

    public void sendMessageToHandler(Message msg, Callback callback) {
        this.enqueueMessage(msg, false, 0, callback);
    }

}
