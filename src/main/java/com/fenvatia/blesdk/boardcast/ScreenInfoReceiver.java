/*
 * Turns system and in-app screen on/off broadcasts into reconnect or disconnect timers on a
 * ConnTimerManager that is created on the first broadcast and reused after that. A screen-on
 * broadcast starts the connection timer with an optional sleeptime extra, but only while
 * BleManager reports the main activity. A screen-off broadcast reads the from, delayTime, isone
 * and clienttype extras, picks a delay, and starts either a single-client or a general disconnect
 * timer. Call registerScreenReceiver before any broadcast can arrive; unRegisterScreenReceiver
 * logs and absorbs any error from unregistering.
 */
package com.fenvatia.blesdk.boardcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.fenvatia.blesdk.bluetooh.ConnTimerManager;
import com.fenvatia.blesdk.bluetooh.service.BleManager;
import com.fenvatia.blesdk.core.AbstractClientBle;
import com.fenvatia.blesdk.core.BleScanner;
import com.dormetia.odm.kissfit.common.log.AppLogger;

/**
 * 屏幕是否点亮
 */
public class ScreenInfoReceiver extends BroadcastReceiver {
	private Context context;
	/**
	 * Only the system SCREEN_ON/SCREEN_OFF actions change this flag; the APP_SCREEN_* actions
	 * leave it as it is.
	 */
	public static boolean screenOn = true;
	private ConnTimerManager connTimer = null;

	public ScreenInfoReceiver(Context context) {
		this.context = context;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int sleepTime = 0;
		// Reusing one manager means later broadcasts act on the timers that earlier broadcasts
		// started.
		if(connTimer == null){
			connTimer = new ConnTimerManager();
		}
		if (Intent.ACTION_SCREEN_ON.equals(action)||"android.intent.action.APP_SCREEN_ON".equals(action)) {
			// 开屏
			AppLogger.debug("ScreenInfoReceiver", "receiver screen on!");
			if (intent.hasExtra("sleeptime")){
				sleepTime = intent.getExtras().getInt("sleeptime", 0);
			}
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				screenOn = true;
			}
			if(BleManager.getInstance().isMainActivity()) {
				connTimer.startConnTimer(sleepTime);
			}
		} else if (Intent.ACTION_SCREEN_OFF.equals(action) || "android.intent.action.APP_SCREEN_OFF".equals(action)) {
			// 锁屏
			int from = 0;
			if(intent.hasExtra("from")){
				// The fallback of 1 applies only when the key is present but holds no int; an
				// absent key leaves from at 0.
				from = intent.getExtras().getInt("from", 1);
			}
			int delayTime = 0;
			if (intent.hasExtra("delayTime")){
				delayTime = intent.getExtras().getInt("delayTime", 0);
			}
			
			int isone = 0;
			if (intent.hasExtra("isone")){
				isone = intent.getExtras().getInt("isone", -1);
			}
			int clienttype = 0;
			if (intent.hasExtra("clienttype")){
				clienttype = intent.getExtras().getInt("clienttype", -1);
			}
			// Both values are zero for a plain screen-off broadcast with no extras. For example,
			// SCREEN_OFF with no extras gives a delay of 1000*60*5 = 300000 ms, unless a band
			// client (smart type 2) is connected. In that case the method returns at once, starts
			// no timer, and also skips the screenOn update below.
			if(delayTime == 0 && from == 0){
				// 2: 手环
				AbstractClientBle bleclient =  BleScanner.getInstance().getClientBleBySmartType(2);
				if(bleclient != null && bleclient.isConned()){
					AppLogger.debug("ScreenInfoReceiver","有手环已连接,不后台断开连接....");
					return;
				}
				delayTime = 1000 * 60 * 5;
				AppLogger.debug("ScreenInfoReceiver","receiver system system screen off delayTime:" + delayTime);
			}
			AppLogger.debug("ScreenInfoReceiver","receiver screen off delayTime:" + delayTime);
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				screenOn = false;
			}
			// When isone is above zero, only the client of clienttype gets a timer. Zero, or the
			// -1 fallback, uses the general disconnect timer.
			if (isone > 0) {
				connTimer.startOnedissConnTimer(clienttype, delayTime);
			} else {
				connTimer.startdissConnTimer(delayTime);
			}
		}
	}

	public void registerScreenReceiver() {
		IntentFilter screenOnOffFilter = new IntentFilter();
		screenOnOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenOnOffFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenOnOffFilter.addAction("android.intent.action.APP_SCREEN_OFF");
		screenOnOffFilter.addAction("android.intent.action.APP_SCREEN_ON");
		if (context != null) {
			// On Android 13 and later a flag is required. With RECEIVER_NOT_EXPORTED, the
			// APP_SCREEN_* actions are accepted only from this app, while system screen broadcasts
			// still arrive.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(this, screenOnOffFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(this, screenOnOffFilter);
			}
		}
	}
	
	public void unRegisterScreenReceiver() {
		// unregisterReceiver throws if this receiver is not registered, for example on a second
		// call; the catch absorbs that.
		try {
			if (context != null) {
				context.unregisterReceiver(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
