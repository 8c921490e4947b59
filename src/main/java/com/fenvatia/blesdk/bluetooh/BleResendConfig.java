package com.fenvatia.blesdk.bluetooh;

/**
 * 
 *<br>类描述: 重发配置
 */

public interface BleResendConfig {
	
	/**
	 * 
	 * @Title: isResend
	 * @Description: whether to resend
	 * @return boolean
	 */
	public boolean  isResend();
	
	/**
	 * 
	 * @Title: getResendTimes
	 * @Description: config resend times.
	 * @return int
	 */
	public int getResendTimes();
	
	
	/**
	 * 
	 * @Title: getResendSleepTime
	 * @Description: get time sleep
	 * @return int
	 */
	public int getResendSleepTime();

}
