package com.fenvatia.blesdk.bluetooh;

import android.content.Context;

import com.fenvatia.blesdk.bluetooh.bean.DeviceSettings;
import com.fenvatia.blesdk.bluetooh.bean.UserProfile;
import com.fenvatia.blesdk.bluetooh.service.BLESDK;
import com.dormetia.odm.kissfit.common.log.AppLogger;

public class BleUtils {
	private static String broadcomPackage = "com.broadcom.bt";//博通
	private static String samsungPackage = "com.samsung.android.sdk.bt";//三星
	
	public static BLESDK getBleSDK(Context context) {
		// Only the BLE feature flag is checked, and devices without it get NOT_SUPPORTED.
		return context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le") ? BLESDK.ANDROID : BLESDK.NOT_SUPPORTED;
	}

	/**
	 * 根据蓝牙广播名设备所属产品的类型
	 * @param deviceText 广播蓝牙名称
	 * @return
	 */
	public static int getDevicesType(String deviceText) {
		if (deviceText != null) {
			// Order matters. "FENVATIA-SIGNAL" is tested after the -C and -M names because
			// contains() would also match them. A null or unknown name gives -1.
			if (deviceText.contains("FENVATIA-SIGNAL-C")) {
				return 1;
			} else if (deviceText.contains("FENVATIA-SIGNAL-M")) {
				return 2;
			} else if (deviceText.contains("FENVATIA-IS2P")) {
				return 3;
			} else if (deviceText.contains("FENVATIA-ISSE")) {
				return 4;
			} else if (deviceText.contains("FENVATIA-SIGNAL")) {
				return 0;
			} else if (deviceText.contains("FENVATIA-ISM2")) {
				return 6;
			}else if(deviceText.contains("Fit HR1-EN")){
				return 7;//手环
			}
		}
		return -1;
	}
	
	/**
	 * 设置当前用户到设备
	 * 
	 * @param context
	 * @param currentUser
	 */
	public static void setCurrentUserByBle(Context context, CompleteCallback callback, boolean resend, UserProfile currentUser) {
		if (currentUser != null && context != null) {
			// Action 2 sends a base weight of 0. isResend() honours this resend flag for action 2,
			// and action 2 retries 3 times with 1000 between tries.
			DeviceSettings settings = new DeviceSettings();
			settings.setUserBase(currentUser);
			settings.setBaseWeight(0f);
			settings.setIsresend(resend);
			BleCommandManager manager = new BleCommandManager(context);
			manager.startHandleData(2,settings, callback);
		}
	}

	/**
	 * 删除用户
	 * 
	 * @param context
	 * @param user
	 */
	public static void delUserByBle(Context context, UserProfile user) {
		if (context != null) {
			BleCommandManager manager = new BleCommandManager(context);
			// No callback is passed. A null user makes the command build no data.
			manager.startHandleData(9, user, null);
		}
	}

	/**
	 * 设置用户
	 * 
	 * @param context
	 * @param callBack
	 * @param currentUser
	 */
	public static void setUserUnitByBle(Context context,
			CompleteCallback callBack, UserProfile currentUser) {
		if (context != null) {
			// 设置用户账号
			BleCommandManager manager = new BleCommandManager(context);
			manager.startHandleData(5,currentUser, callBack);
			AppLogger.debug("BleUtils","set UserUnit success!");
		}
	}
	
	/**
	 * 点亮设备屏幕
	 * 
	 * @param context
	 * @param deviceType
	 * @param callback
	 */
	public static void makeFlashScreen(Context context, int deviceType, CompleteCallback callback) {
		if (context != null) {
			AppLogger.debug("BleUtils","tttt:makeFlashScreen:::" + deviceType);
			BleCommandManager manager = new BleCommandManager(context);
			// deviceType is boxed to Integer, which action 104 casts back.
			manager.startHandleData(104, deviceType, callback);
		}
	}

}
