/*
 * Turns a numeric action code and its request parameter into the byte frame sent to a BLE device,
 * and sets the resend policy for that same code. The base class supplies getAction() and
 * getRequestParam(). buildSendData switches on the action and either calls BleByteUtils directly
 * or goes through private builders that check the parameter's type and return null when it does
 * not match. getResendSleepTime, getResendTimes and isResend read the same action code, so
 * together they describe how the request built here is retried.
 */
package com.fenvatia.blesdk.bluetooh;

import android.content.Context;

import com.fenvatia.blesdk.bluetooh.bean.DeviceSettings;
import com.fenvatia.blesdk.bluetooh.bean.UserProfile;
import com.fenvatia.blesdk.common.EnumBleUserOpt;

/**
 * 发送命令给BLE
 */
public class BleCommandManager extends AbstractBleManager {
	private Context context;

    public BleCommandManager(Context context) {
        this.context = context;
    }

	/**
	 * 创建初始化设备的参数数据
	 * 
	 * @param requestParam 请求参数
	 * @return 设置好的参数
	 */
	private byte[] buildBaseWeight(Object requestParam) {
		byte[] sendData = null;
		DeviceSettings settings = null;
		
		// Only a DeviceSettings parameter is used; null or any other type leaves settings null, so
		// the method returns null instead of a frame.
		if(requestParam != null && requestParam instanceof DeviceSettings) {
			settings = (DeviceSettings) requestParam;
		}
		
		// The frame carries the settings' user and base weight; BleUtils.setCurrentUserByBle
		// always passes a base weight of 0.
		if (settings != null) {
			// 初始化基本身体数据
			sendData = BleByteUtils.bleSetBaseWeight(settings.getUserBase(), settings.getBaseWeight());
		}
		return sendData;
    }

	/**
	 * 创建删除用户请求参数
	 * 
	 * @param requestParam
	 *            请求参数：目前只传入待删除的用户对象
	 * @return
	 */
	private byte[] buildDeleteUser(Object requestParam) {

		byte[] sendData = null;
		UserProfile user = null;
		// Only a UserProfile gives a delete frame; any other parameter returns null.
		if (requestParam != null && requestParam instanceof UserProfile) {
			user = (UserProfile) requestParam;
			sendData = BleByteUtils.setUserInfo(EnumBleUserOpt.USER_DELETE
					.getVal(), user);
		}
		return sendData;
	}

	/**
	 * 创建设置用户请求参数
	 * 
	 * @param requestParam
	 *            请求参数：目前只传入待添加或者更新的用户对象
	 * @return
	 */
	private byte[] buildAddOrUpdateUser(Object requestParam) {
		byte[] sendData = null;
		UserProfile user = null;
		// Same shape as buildDeleteUser, differing only in the operation value passed to
		// setUserInfo.
		if (requestParam != null && requestParam instanceof UserProfile) {
			user = (UserProfile) requestParam;
			sendData = BleByteUtils.setUserInfo(EnumBleUserOpt.USER_ADD_OR_UPDATE
					.getVal(), user);
		}
		return sendData;
	}
	
	/**
     * 直接使用请求参数中的原始数据
     * @return
     */
	private byte[] readRawData() {
		byte[] sendData = null;
		// The parameter is cast as-is, so it must be a byte[] or null (null is returned
		// unchanged); any other type throws ClassCastException.
		sendData = (byte[]) getRequestParam();
		return sendData;
	}
	
	 /**
     * 读取用户信息列表
     * @return
     */
	private byte[] buildUserList() {
		byte[] sendData = null;
		sendData = BleByteUtils.getUserList();
		return sendData;
	}
	
	/**
     * 请求参数不为空时使用其中的原始数据
     * @param requestParam 请求参数
     * @return
     */
	private byte[] buildRawData(Object requestParam) {
		byte[] sendData = null;
		// Returns null when no parameter is set; otherwise the parameter must be a byte[] for the
		// cast to succeed.
		if (requestParam != null) {
			sendData = (byte[]) getRequestParam();
		}
		return sendData;
	}

	/**
	 * Wifi列表
	 * @param requestParam 请求参数wifipage,wifiPageSize
	 * @return
	 */
	private byte[] buildWifiList(Object requestParam) {
		byte[] sendData = null;
		int wifipage = 0;
		int wifiPageSize = 0;
		// Expects an int array of at least two entries, page first and page size second, so {2,
		// 10} asks for page 2 with 10 entries; any other type returns null.
		if (requestParam != null && requestParam instanceof int[]) {
			int[] list = (int[]) requestParam;
			wifipage = list[0];//页码
			wifiPageSize = list[1]; //每页数目
			sendData = BleByteUtils.getWifilist(wifipage, wifiPageSize);
		}
		return sendData;
    }

	@Override
    protected byte[] buildSendData () {
		byte[] sendData = null;
        // Codes not listed here, such as 8, go to the base class's buildSendData.
        switch (getAction()) {
            case 0:
                // 获取设备信息
            	sendData = BleByteUtils.getBTBData();
                break;
            case 1:
            	sendData = BleByteUtils.getDeviceTime();
                break;
            case 2:
                // 初始化设备PersonalCode数据
            	sendData = buildBaseWeight(getRequestParam());
                break;
            case 3:
                // 用户信息列表
            	sendData = buildUserList();
                break;
            case 4:
            	sendData = readRawData();
                break;
            case 5:
                // 设置用户
            	sendData = buildAddOrUpdateUser(getRequestParam());
                break;
            case 6:
                // 称接收完毕，防止称频繁上传数据
                sendData = BleByteUtils.respBTBRecFinish();
                break;
            case 7:
                // 恢复出厂账号，内存保留的数据初始化。
                sendData = BleByteUtils.respBTBReset();
                break;
            case 9:
            	sendData = buildDeleteUser(getRequestParam());
            	break;
            case 100:
            	sendData = BleByteUtils.checkWifiBasicState();
                break;
            case 101:
            	sendData = buildWifiList(getRequestParam());
                break;
            case 102:
            	sendData = buildRawData(getRequestParam());
            	break;
            case 103:
            	// Codes 103, 104 and 107 unbox the parameter as an Integer, so it must be a
            	// non-null Integer; BleUtils.makeFlashScreen passes the device type for 104.
            	sendData = BleByteUtils.getWifiConnData((Integer)getRequestParam());
                break;
            case 104:
            	sendData = BleByteUtils.checkScreenFlashInpro((Integer)getRequestParam());
            	break;
            case 105:
            	// Needs an int array of at least five entries: the first becomes a boolean (only 1
            	// means true), and the other four are passed on unchanged.
            	int[] clockParams = (int[]) getRequestParam();
            	sendData = BleByteUtils.setWifiClockToDevicesRawHour(clockParams[0] == 1, clockParams[1], clockParams[2], clockParams[3], clockParams[4]);
            	break;
            case 106:
            	sendData = BleByteUtils.getWifiClockFromDevices();
            	break;
            case 107:
            	sendData = BleByteUtils.listenWifiClockMusic((Integer)getRequestParam());
            	break;
            default:
            	sendData = super.buildSendData();
                break;
        }
		return sendData;
	}

	@Override
	public int getResendSleepTime () {
		// 300 for any action not listed; for example, action 101 waits 10000 between resends and
		// action 1 only 200.
		int time = 300;
        switch (getAction()) {
            case 1:
            	time = 200;
                break;
            case 2:
            	time = 1000;
                break;
            case 101:
            	time = 10000;
                break;
            case 102:
            	time = 3000;
                break;
        }
		return time;
	}

	@Override
	public int getResendTimes () {
		// 未列出的操作不重发
		int times = 2;
        // Actions 1 and 100 keep the default of 2 resends, action 2 gets 3, actions 101, 102 and
        // 104 get 1, and every other action gets 0.
        switch (getAction()) {
            case 1:
            case 100:
            	break;
            case 2:
            	times = 3;
            	break;
            case 101:
            	times = 1;
            	break;
            case 102:
            	times = 1;
            	break;
            case 104:
            	times = 1;
            	break;
            default:
            	times = 0;
            	break;
        }
		
		return times;
	}

	@Override
	public boolean isResend() {
		// 检查是否是重发
		boolean isresend = false;
		
		// For actions 1 and 2 the flag comes from a DeviceSettings parameter, as built by
		// BleUtils.setCurrentUserByBle; instanceof is false for null, so a missing parameter
		// leaves the flag false.
		if (getRequestParam() instanceof DeviceSettings) {
			DeviceSettings settings = (DeviceSettings) getRequestParam();
			if (settings != null) {
				isresend = settings.isIsresend();
			}
		}
		
        // The switch overrides that flag for every other action: 100 and 101 always resend, and
        // all the rest never do.
        switch (getAction()) {
            case 1:
            case 2:
            	break;
            case 100:
            	isresend = true; // 检查Wifi状态一直重发
            	break;
            case 101:
            	isresend = true; // 获取Wifi列表重发
            	break;
            case 102:
            	isresend = false; // 获取原始数据不需要重发
            	break;
            default:
            	isresend = false;
            	break;
        }
		return isresend;
	}
}
