package com.fenvatia.blesdk.bluetooh;

import com.fenvatia.blesdk.bluetooh.bean.UserProfile;

/**
 * 
 *<br>类描述: 回调函数
 */
public interface BleStateCallback {
	/**
	 * @Title: hasSmartScale
	 * @Description: is has smart scale
	 * @return boolean
	 */
	boolean hasSmartScale();

	/**
	 * @Title: hasSmartBand
	 * @Description: is has smart band
	 * @return boolean
	 */
	boolean hasSmartBand();

	/**
	 * 
	 * @Title: isAutoConn
	 * @Description: has connect devices
	 * @return boolean
	 */
	boolean isAutoConn();

	/**
	 * 
	 * @Title: getCurrentUser
	 * @Description: get current user
	 * @return UserProfile
	 */
	UserProfile getCurrentUser();

	/**
	 * 
	 * @Title: getFirstConnType
	 * @Description: get first connection type
	 * @return int
	 */
	int getFirstConnType();

	/**
	 * 
	 * @Title: getSpecifiedMacByType
	 * @Description: get mac by type
	 * @param type
	 * @return String
	 */
	String getSpecifiedMacByType(int type);

	/**
	 * 
	 * @Title: notifyMessage
	 * @Description: according info to notify user
	 * @param action
	 * @param message
	 */
	void notifyMessage(int action, String message);
}
