/*
 * Result holder carrying a response code, the device involved, an action number and a result
 * string. The BleDevice constructor copies the device's getResult into result when the device is
 * non-null. The no-argument form leaves every field unset until the setters run.
 */
package com.fenvatia.blesdk.core;

public class BleResponse {

    private int action;

    private BleDevice bean;

    private BleResponseCode code;

    private String result = null;

    public BleResponse() {
    }

    public BleResponse(BleDevice bean) {
        this.bean = bean;
        if (this.bean != null) {
            result = this.bean.getResult();
        }
    }

    public int getAction() {
        return action;
    }

    public BleDevice getBean() {
        return bean;
    }

    public BleResponseCode getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setBean(BleDevice bean) {
        this.bean = bean;
    }

    public void setCode(BleResponseCode code) {
        this.code = code;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public static enum BleResponseCode {
        SUCCESS, FAIL, CONNECTING, CONNECTED, DISCONNECT, NOSUPPORT, FOUNDDEVICES, BLEOFF, STARTCONN, STARTSCAN, BLEGATTSUCCESS, BLEON, BLEDISCOVERED
    }
}
