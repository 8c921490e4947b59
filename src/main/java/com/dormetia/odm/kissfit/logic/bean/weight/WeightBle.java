/*
 * Holds one scale reading together with the device it came from: userId, deviceNo, deviceName,
 * macNo, deviceUUID, weight, fat, resistance, createTime, syncOptUId, historydata and
 * scaleDevicesVer. The class has no persistence annotations and no logic beyond its accessors.
 * Each value goes in through its setter and comes back unchanged from its getter, and toString
 * prints all twelve fields for logging.
 */
package com.dormetia.odm.kissfit.logic.bean.weight;

import java.util.Date;

public class WeightBle {

	private int userId;
	private String deviceNo;
	private String deviceName;
	private String macNo;
	private String deviceUUID;
	/**
	 * weight and fat start at 0, as do userId and resistance through Java's int default, so a
	 * fresh instance cannot be told apart from one whose reading was set to 0.
	 */
	private float weight = 0;
	/** 电阻*/
	private int resistance;
	/**
	 * syncOptUId and scaleDevicesVer also start at 0, with the same ambiguity between unset and
	 * zero.
	 */
	private int syncOptUId = 0;
	/** 数据创建时间*/
	private Date createTime;
	/**
	 * Starts at -1 rather than 0, so until setHistorydata is called getHistorydata and toString
	 * report -1; a check for the unset state has to test -1, not 0.
	 */
	private int historydata = -1;
	private float fat = 0;
	/** 电子秤设备版本*/
	private int scaleDevicesVer = 0;
	
 
	
	/**
	 * @return the createTime
	 */
	public Date getCreateTime() {
		return createTime;
	} 

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	} 

	public float getFat() {
		return fat;
	}

	/**
	 * @return the historydata
	 */
	public int getHistorydata() {
		return historydata;
	}


	public String getMacNo() {
		return macNo;
	}
	/**
	* @Description : 获取设备阻抗
	*  
	*/
	public int getResistance() {
		return resistance;
	}

	/**
	* 获取设备版本
	*/
	public int getScaleDevicesVer() {
		return scaleDevicesVer;
	}
	/**
	 * @return the syncOptUId
	 */
	public int getSyncOptUId() {
		return syncOptUId;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @return the weight
	 */
	public float getWeight() {
		return weight;
	}

	/**
	 * @param createTime the createTime to set
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public void setFat(float fat) {
		this.fat = fat;
	}

	/**
	 * @param historydata the historydata to set
	 */
	public void setHistorydata(int historydata) {
		this.historydata = historydata;
	}

	public void setMacNo(String macNo) {
		this.macNo = macNo;
	}

	public void setResistance(int resistance) {
		this.resistance = resistance;
	}

	public void setScaleDevicesVer(int scaleDevicesVer) {
		this.scaleDevicesVer = scaleDevicesVer;
	} 
	
	/**
	 * @param syncOptUId the syncOptUId to set
	 */
	public void setSyncOptUId(int syncOptUId) {
		this.syncOptUId = syncOptUId;
	}
	
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}
	/**
	 * @param weight the weight to set
	 */
	public void setWeight(float weight) {
		this.weight = weight;
	}

	@Override
	public String toString() {
		// Concatenation turns null strings or a null createTime into the text null, so this works
		// on a partly filled instance.
		return "WeightBle [userId=" + userId + ", deviceNo=" + deviceNo
				+ ", deviceName=" + deviceName + ", macNo=" + macNo
				+ ", deviceUUID=" + deviceUUID + ", weight=" + weight
				+ ", resistance=" + resistance + ", syncOptUId=" + syncOptUId
				+ ", createTime=" + createTime + ", historydata=" + historydata
				+ ", fat=" + fat + ", scaleDevicesVer=" + scaleDevicesVer + "]";
	}

}
