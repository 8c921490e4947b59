/*
 * Reads the list of user ids a connected scale reports over BLE, then fetches each user's summary
 * from the server and hands the result to a caller-supplied task. getAllWeightInfoFromDevices
 * resets state, registers this object as a BLE listener and sends the list request. onResponse
 * records each new id from 1005 entries and restarts a 1500 ms delay on the ActivityHandlerManager
 * handler. Once no new id arrives within that delay, messageTask calls handleMessageTimeout, which
 * unregisters, requests the summaries on an IO thread and posts a successful reply back to
 * handleMessage, which stores it and runs the task.
 */
package com.dormetia.odm.kissfit.logic.ble2;

import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.logic.bean.UserSummaryBean;
import com.dormetia.odm.kissfit.logic.ble.ClientBleFactory;
import com.dormetia.odm.kissfit.logic.network.ResultEntity;
import com.dormetia.odm.kissfit.logic.network.api.UserApi;
import com.dormetia.odm.kissfit.ui.basic.ActivityHandlerManager;
import com.fenvatia.blesdk.bluetooh.BleByteUtils;
import com.fenvatia.blesdk.bluetooh.BleCommandManager;
import com.fenvatia.blesdk.bluetooh.BleResponseListener;
import com.fenvatia.blesdk.core.BleDevice;
import com.fenvatia.blesdk.core.BleResponse;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.util.ArrayList;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class AllWeightInfoManager implements ActivityHandlerManager.Callback, BleResponseListener{
	/** 用户列表 */
	private final ArrayList<Integer> userIds = new ArrayList<Integer>();
	private ArrayList<UserSummaryBean> userSummaries = new ArrayList<UserSummaryBean>();
	private Context context;
	/**
	 * True from the start call until the timeout fires; onResponse drops every reply while it is
	 * false, so late entries never reach the list.
	 */
	private boolean listening = false;
	/**
	 * Replaced on each start call, so only the most recent caller's task runs.
	 */
	private Runnable completeTask;

	public AllWeightInfoManager(Context context) {
		this.context = context;
	}

	/**
	 * Asks the scale for its user list (the exchange DeleteUserManager runs when the scale is
	 * full); r runs once the users are read and their summaries are back from the server.
	 */
	public void getAllWeightInfoFromDevices(final Runnable r) {
		completeTask = r;
		// Both lists are cleared so ids and summaries from an earlier run are not mixed into this
		// one.
		userIds.clear();
		userSummaries.clear();
		listening = true;
		ClientBleFactory.getInstance().addBleBusinessListener(this);
		// This is the same request DeleteUserManager sends; entries come back one by one as 1005
		// responses to onResponse.
		new BleCommandManager(context).startHandleData(3, null, null);
	}

	/**
	 * The summaries from the server, handed to the main thread.
	 */
	@Override
	public void handleMessage(Message msg) {
		// Replaces the list wholesale; the cast holds because the only sender in this class puts
		// an ArrayList of UserSummaryBean in msg.obj.
		userSummaries = (ArrayList<UserSummaryBean>) msg.obj;
		if (completeTask != null) {
			completeTask.run();
		}
	}

	@Override
	public void preMessage(Message msg) {
	}
	
	/**
	 * The list is complete: stop listening and fetch the users' summaries by their ids.
	 */
	private void handleMessageTimeout() {
		listening = false;
		ClientBleFactory.getInstance().removeBleBusinessListener(this);
		StringBuilder ids = new StringBuilder();
		for (Integer id : userIds) {
			// A comma is added only before the second and later ids, e.g. [7, 12] gives "7,12"; an
			// empty list sends an empty string.
			ids.append(ids.length() > 0 ? "," : "").append(id);
		}
		RetrofitClient.getInstance().createService(UserApi.class).getUserInfoByUserIds(ids.toString())
				.subscribeOn(Schedulers.io())
				.subscribe(new DisposableObserver<Response<ResultEntity>>() {
					@Override
					public void onNext(Response<ResultEntity> response) {
						// Only a body whose result code is 0 produces a message; otherwise, and on
						// error, completeTask is never run.
						if (response.body() != null && response.body().getResult().getCode() == 0) {
							Message msg = new Message();
							// getData() is turned into a string and parsed as a JSON array of
							// UserSummaryBean.
							msg.obj = new ArrayList<UserSummaryBean>(JSON.parseArray("" + response.body().getData(), UserSummaryBean.class));
							ActivityHandlerManager.getInstance().sendMessageToHandler(msg, AllWeightInfoManager.this);
						}
					}

					@Override
					public void onError(Throwable e) {
						AppLogger.error("AllWeightInfoManager", "user summaries: " + e.getMessage());
					}

					@Override
					public void onComplete() {
					}
				});
	}

	@Override
	public void onResponse(BleResponse response) {
		if (response == null || !listening) return;
		BleDevice device = response.getBean();
		// smart type 2 devices are ignored
		if (device == null || device.getSmartType() == 2) return;
		
		if (response.getCode() == BleResponse.BleResponseCode.SUCCESS) {
			String result = device.getResult();
			if(result!=null && result.length() >0){
				int cmd = BleByteUtils.positionToInt(result);
				switch (cmd) {
				case 1005: // user list entry
					try {
						// Hex fields by character position: 8–10 total count, 10–12 entry
						// position, 12–20 the 8-digit user id, e.g. "0000002A" gives 42. A value
						// that does not parse lands in the catch below.
						String countStr = result.substring(8, 10);
						int total = Integer.parseInt(countStr, 16);
						
						int userKey = Integer.parseInt(result.substring(10, 12),16);	
						Integer userId = Integer.parseInt(result.substring(12, 20),16);
						AppLogger.debug("AllWeightInfoManager", "用户："+userId+"  当前为第："+userKey+" 个用户，用户总数："+total+" 个!");
						// A repeated id does not restart the timer, so duplicate entries do not
						// extend the wait.
						if(!userIds.contains(userId)){
							userIds.add(userId);
							AppLogger.debug("AllWeightInfoManager", "userid:"+userId+" reomve old runable!");
							// Cancel-then-repost debounce: the server request fires 1500 ms after
							// the last new id; total is only logged and does not end collection
							// early.
							ActivityHandlerManager.getInstance().getHandler().removeCallbacks(messageTask);
							int delayMillis = 1500;
							ActivityHandlerManager.getInstance().getHandler().postDelayed(messageTask, delayMillis);
						}
						AppLogger.debug("AllWeightInfoManager", "ResetAllWeightModel userlsit = " + userIds.toString());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		} 
	}
	Runnable messageTask = new Runnable() {
		
		@Override
		public void run() {
			AppLogger.debug("AllWeightInfoManager", "MessageRunnable run!");
			handleMessageTimeout();
		}
	};

}
