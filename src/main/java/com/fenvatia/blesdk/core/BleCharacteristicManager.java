/*
 * Runs characteristic-lookup jobs one at a time on a background worker. addGattRequest appends
 * under the lock and wakes or starts the worker, and processQueue removes jobs oldest first and
 * runs each on the worker thread. The constructor registers the manager as a BleManager response
 * listener; on a disconnect or fail response it silences the running job's result callbacks and
 * empties the queue. One shared instance is handed out by getInstance.
 */
package com.fenvatia.blesdk.core;

import android.content.Context;

import com.fenvatia.blesdk.bluetooh.BleResponseListener;
import com.fenvatia.blesdk.bluetooh.service.BleManager;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 在单独线程中串行执行获取特征值的请求，断开或失败时清空队列。
 */
public class BleCharacteristicManager implements BleResponseListener {
	private static final String tag = BleCharacteristicManager.class.getSimpleName();
	/**
	 * Created on the first getInstance call; the context passed on later calls is ignored.
	 */
	private static BleCharacteristicManager instance;

	private Lock lock = new ReentrantLock();
	private final Condition queueCondition = lock.newCondition();
	private Thread thread;
	/**
	 * Set to true by startThread and never reset in this class, so the worker keeps looping once
	 * started.
	 */
	private boolean running = false;

	private ArrayList<GattCharacteristicRunnable> requests = new ArrayList<GattCharacteristicRunnable>();
	/**
	 * The job most recently handed to the worker, read by onResponse so it can stop that job from
	 * reporting.
	 */
	private GattCharacteristicRunnable currentRequest = null;

	public BleCharacteristicManager(Context context) {
		BleManager.getInstance().addBleBusinessListener(this);
	}

	private void startThread() {
		if (!running) {
			running = true;
			thread = new Thread(new QueueRunnable(), "BleGattCharccteristicManager");
			thread.start();
		}
	}

	private void runRequest(GattCharacteristicRunnable request) {
		currentRequest = request;
		if (currentRequest != null) {
			currentRequest.run();
		}
	}

	private void processQueue() {
		while (running) {
			lock.lock();
			try {
				// The worker waits only while the queue is empty; after waking the queue can still
				// be empty, so the second size check guards the remove and a null request is
				// simply skipped by runRequest.
				if (requests.size() <= 0) {
					queueCondition.await();
				}

				GattCharacteristicRunnable request = null;
				if (requests.size() > 0) {
					request = requests.remove(0);
				}

				// The lock is released before the pause and the job, so callers can enqueue and
				// onResponse can clear while a job polls for up to ten seconds.
				lock.unlock();
				Thread.sleep(10);
				runRequest(request);

			} catch (InterruptedException e) {
				lock.unlock();
				AppLogger.error(tag, e.getStackTrace().toString());
			}
		}
	}

	public static synchronized BleCharacteristicManager getInstance(Context context) {
		if (instance == null) {
			instance = new BleCharacteristicManager(context);
		}

		return instance;
	}

	public void addGattRequest(GattCharacteristicRunnable request) {
		lock.lock();

		requests.add(request);
		if (running) {
			// Covers the case where running is true but no worker thread object exists; the thread
			// created here is unnamed.
			if (thread == null) {
				thread = new Thread(new QueueRunnable());
				thread.start();
			}
			queueCondition.signal();
		} else {
			// The first enqueue starts the worker; no signal is needed because the worker checks
			// the queue size before waiting.
			startThread();
		}

		lock.unlock();
	}

	public void clear() {
		if (requests != null) {
			requests.clear();
		}
	}

	@Override
	public void onResponse(BleResponse response) {

		if (response != null) {
			if (response.getCode() == BleResponse.BleResponseCode.DISCONNECT
					|| response.getCode() == BleResponse.BleResponseCode.FAIL) {
				lock.lock();

				if (currentRequest != null) {
					// setReturn(false) suppresses the job's success and timeout-failure callbacks
					// while it runs to its own end.
					currentRequest.setReturn(false);
				}
				clear();

				lock.unlock();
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
