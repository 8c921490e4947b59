/*
 * Carries one reading of weight, fat, resistance and viscera fat, with the user and the MAC, UUID,
 * number, name and version of the device that took it. It is a Serializable bean of protected
 * fields with one plain getter and setter per field and no other logic. Unlike WeightChart, it has
 * no database mapping.
 */
package com.dormetia.odm.kissfit.logic.bean.weight;

import java.io.Serializable;

/**
 * Fields are protected rather than private, so subclasses can read and write them directly without
 * going through the accessors.
 */
public class ServerWeightInfo implements Serializable {

    /**
     * No constructor sets anything, so strings stay null and numbers stay zero until a setter
     * runs; weight, fat and userId are explicitly set to zero, which equals the language default
     * anyway.
     */
    protected String macNo;

    // 数据类型
    protected int dataType;

    // 阻抗
    protected int resistance;

    protected String deviceUUID;

    protected String deviceNo;

    /**
     * deviceVer is an int here, while WeightChart keeps its device version as a String, so the two
     * cannot be copied across without a conversion.
     */
    protected int deviceVer;

    // 体重
    protected float weight = 0f;

    // 体脂肪
    protected float fat = 0f;

    protected int visceraFat;

    // 用户ID
    protected int userId = 0;

    protected String deviceName;

    // 时间戳
    protected long timeStamp;

    // 创建时间
    protected String createTime;

    public String getCreateTime() {
        return createTime;
    }

    public int getDataType() {
        return dataType;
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

    public int getDeviceVer() {
        return deviceVer;
    }

    public float getFat() {
        return fat;
    }

    public String getMacNo() {
        return macNo;
    }

    public int getResistance() {
        return resistance;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getUserId() {
        return userId;
    }

    public int getVisceraFat() {
        return visceraFat;
    }

    public float getWeight() {
        return weight;
    }

    /**
     * Setters store the argument exactly as given, with no null, range or duplicate checks.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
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

    public void setDeviceVer(int deviceVer) {
        this.deviceVer = deviceVer;
    }

    public void setFat(float fat) {
        this.fat = fat;
    }

    public void setMacNo(String macNo) {
        this.macNo = macNo;
    }

    public void setResistance(int resistance) {
        this.resistance = resistance;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setVisceraFat(int visceraFat) {
        this.visceraFat = visceraFat;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
