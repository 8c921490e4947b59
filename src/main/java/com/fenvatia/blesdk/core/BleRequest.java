/*
 * Describes one queued GATT operation. requestType chooses the branch in
 * BleRequestQueue.processRequest, address selects the gatt, and characteristic, value, flags,
 * bytes and action carry the data. Each constructor fills more fields than the last, and flags
 * stays 0 unless the five-argument form is used. The client that runs the request is attached with
 * setBleClient.
 */
package com.fenvatia.blesdk.core;

public class BleRequest {

    /**
     * Caller-chosen tag on a write, carried to processRequest and logged there.
     */
    public int action;

    /**
     * Client that runs this request; processRequest takes it through getClientBle.
     */
    private AbstractClientBle bleClient = null;

    public String address;

    public BleCharacteristic characteristic;

    private int id;

    private boolean send;

    private int smartType;

    public int flags = 0;

    public RequestType requestType;

    public String value;

    /** The bytes a write carries, taken when it is queued: every command shares one characteristic. */
    public byte[] bytes;

    public BleRequest(RequestType requestType, String address) {
        this.requestType = requestType;
        this.address = address;
    }

    public BleRequest(RequestType requestType, String address, BleCharacteristic characteristic) {
        this.requestType = requestType;
        this.address = address;
        this.characteristic = characteristic;
    }

    public BleRequest(RequestType requestType, String address, BleCharacteristic characteristic, String value) {
        this.requestType = requestType;
        this.address = address;
        this.characteristic = characteristic;
        this.value = value;
    }

    public BleRequest(RequestType requestType, String address, BleCharacteristic characteristic, String value, int flags) {
        this.requestType = requestType;
        this.address = address;
        this.characteristic = characteristic;
        this.value = value;
        this.flags = flags;
    }

    /**
     * Two requests are equal when type and address match. Characteristic, value and bytes are
     * ignored, so two writes to one device with different bytes compare equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof BleRequest) {
            BleRequest request = (BleRequest) o;
            if ((this.requestType == request.requestType) && (this.address.equals(request.address))) {
                result = true;
            }
        }
        return result;
    }

    public int getAction() {
        return action;
    }

    public AbstractClientBle getClientBle() {
        return bleClient;
    }

    public int getId() {
        return id;
    }

    public boolean isSend() {
        return send;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setBleClient(AbstractClientBle bleClient) {
        this.bleClient = bleClient;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsSend(boolean send) {
        this.send = send;
    }

    public void setSmartType(int smartType) {
        this.smartType = smartType;
    }

    /**
     * START_FAILED is what BleRequestQueue reports when the call that starts a request returns
     * false.
     */
    public enum FailReason {
        START_FAILED, TIMEOUT, RESULT_FAILED
    }
}
