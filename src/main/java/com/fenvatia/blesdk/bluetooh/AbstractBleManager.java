/*
 * Base class for BLE command senders. A subclass supplies the bytes through buildSendData.
 * startHandleData writes them to the scale client's send characteristic, asks for notification on
 * a read characteristic chosen by action number, and reports the result through the stored
 * CompleteCallback. When isResend() is true, the object also registers itself as a response
 * listener, and the BleManager handler reruns resendHandleData every getResendSleepTime() until
 * getResendTimes() runs are done or onResponse sees a matching reply and calls stopHandleData. The
 * action, parameter, callback, client and characteristics are instance fields that each start
 * overwrites and every resend reads, so one instance follows one command at a time.
 */
package com.fenvatia.blesdk.bluetooh;

import com.fenvatia.blesdk.bluetooh.bean.DeviceSettings;
import com.fenvatia.blesdk.bluetooh.service.BleManager;
import com.fenvatia.blesdk.core.AbstractClientBle;
import com.fenvatia.blesdk.core.BleCharacteristic;
import com.fenvatia.blesdk.core.BleDevice;
import com.fenvatia.blesdk.core.BleResponse;
import com.dormetia.odm.kissfit.common.log.AppLogger;

public abstract class AbstractBleManager implements BleResponseListener, BleResendConfig {

    /**
     * Fetched again from BleManager on each start and each resend. When it is null, every send
     * path returns early with a failure.
     */
    private AbstractClientBle clientBle;

    public enum BleSendType {
        POST(), GET();
    }

    private CompleteCallback callback;
    private BleCharacteristic sendCharacteristic = null;
    private BleCharacteristic readCharacteristic = null;
    
    /**
     * Set together with requestParam by startHandleData once the connection-state check has passed
     * and before buildSendData runs, so subclasses read the current command through getAction and
     * getRequestParam.
     */
    private int action = 0;
    private Object requestParam = null;

    protected Object getRequestParam() {
        return requestParam;
    }

    protected int getAction() {
        return action;
    }

    /**
     * Hook for subclasses. A null return makes both send paths report false without writing
     * anything, and this default always returns null.
     */
    protected byte[] buildSendData() {
        return null;
    }

    @Override
    public void onResponse(BleResponse currReps) {
        // Only SUCCESS responses with a non-empty result are examined. The number that
        // BleByteUtils.positionToInt derives from the result string decides whether the resend
        // loop ends.
        if (currReps.getCode() == BleResponse.BleResponseCode.SUCCESS) {
            BleDevice bean = currReps.getBean();
            if(null != bean){
                String result = bean.getResult();
                if(result != null && result.length() > 0){
					int cmd = BleByteUtils.positionToInt(result);
					switch (cmd) {
					// For 1031, and below for 1016, any successful response ends the loop,
					// whatever its payload.
					case 1031:
						try {
							stopHandleData();
							AppLogger.debug(AbstractBleManager.class.getSimpleName(), "remove resp wifiname !");
						} catch (NumberFormatException e) {
							AppLogger.error(AbstractBleManager.class.getSimpleName(), e.getMessage());
							stopHandleData();
						}
						break;
					case 1017:
						try {
							// the user id is sent back as 8 hex digits
							int userResultId = Integer.valueOf(result.substring(10, 18), 16);
							// The loop ends only when the request parameter is a DeviceSettings
							// whose user base has the same id. For example, "000000FF" at
							// positions 10 to 17 gives 255, which stops only a request for user
							// 255. Any other parameter type leaves the resends running.
							if(null != getRequestParam()){
								if(getRequestParam() instanceof DeviceSettings){
									DeviceSettings param = (DeviceSettings)getRequestParam();
									if(null != param.getUserBase()){
										if(param.getUserBase().getUserId() == userResultId){
											stopHandleData();
										}
									}

								}
							}
						} catch (Exception e) {
							// Reached when the result is shorter than 18 characters or has a
							// non-hex digit in that range. The loop is stopped rather than left
							// resending.
							AppLogger.error(AbstractBleManager.class.getSimpleName(), e.getMessage());
							stopHandleData();
						}
						break;
					case 1016:
						try {
							stopHandleData();
						} catch (NumberFormatException e) {
							AppLogger.error(AbstractBleManager.class.getSimpleName(), e.getMessage());
							stopHandleData();
						}
						break;
					default:
						break;
					}
                }
            }
        }
    }

    /**
     * The callback is stored before the connection check. With no client, or no characteristics,
     * the callback reports failure and nothing is sent.
     */
    public void startHandleData(final int action, final Object param, final CompleteCallback callback) {
        this.callback = callback;
        // Looked up before the state check, so the check below tests the current client and not
        // the one kept from an earlier call.
        clientBle = BleManager.getInstance().getSmartScaleClientBle();

        if(clientBle != null){
			// If a client exists but is not connected, the callback reports failure and nothing is sent.
			if (clientBle.getConnState() != AbstractClientBle.ConnState.CONNED) {
				if (this.callback != null) {
					callback.complete(false, action);
				}
				return;
			}
		}
        String address = BleManager.getDevicesAddress();

        if (clientBle != null) {
            sendCharacteristic = clientBle.getSendBGCharacteristic();
            // actions 100..199 are answered on the wifi characteristic
            if (action >= 100 && action < 200) {
                readCharacteristic = clientBle.getReadWifiBGCharacteristic();
                AppLogger.debug(AbstractBleManager.class.getSimpleName(),
                        "tttt:set set set read wifi characteristic:" + action);
            } else {
                readCharacteristic = clientBle.getReadBGCharacteristic();
                AppLogger.debug(AbstractBleManager.class.getSimpleName(),
                        "tttt:set set set read nomal characteristic:" + action);
            }
        }
        this.action = action;
        this.requestParam = param;
        if (clientBle == null || readCharacteristic == null || sendCharacteristic == null) {
            AppLogger.debug(AbstractBleManager.class.getSimpleName(),
                    "readBGCharacteristic or sendBGCharacteristic is null,stop sendData...."
                            + readCharacteristic + " : " + sendCharacteristic);
            if (this.callback != null) {
                callback.complete(false, this.action);
            }
            return;
        }
        byte[] body = buildSendData();
        if (body == null) {
            AppLogger.debug(AbstractBleManager.class.getSimpleName(), "send data is null,check body....");
            if (this.callback != null) {
                callback.complete(false, this.action);
            }
            return;
        }

        boolean writeRequested = false;
        boolean isNotif = false;
        AppLogger.debug(AbstractBleManager.class.getSimpleName(),
                "tttt:action:" + this.action + " ble  body :" + BleByteUtils.byteToStr(body) + " basic body:" + body);

        // The body is placed on the characteristic before the write request, which then carries
        // the action number.
        sendCharacteristic.setValue(body);
        writeRequested = clientBle.requestWriteCharacteristic(address, sendCharacteristic, "", 1, this.action);
        try {
            // Blocks the calling thread for 10 ms between the write request and the notification
            // request.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        isNotif = clientBle.requestCharacteristicNotification(address, readCharacteristic);
        AppLogger.debug(AbstractBleManager.class.getSimpleName(), "startHandleData --> action:" + action + " address:"
                + address + " mConnected:" + writeRequested + " isNotif:" + isNotif);
        // Reports true only when both the write and the notification requests returned true. The
        // callback runs before any resend is scheduled.
        if (callback != null) {
            callback.complete(writeRequested && isNotif, this.action);
        }
        // Registering lets onResponse stop the loop. A pending resendTask or stopTask is removed
        // first so repeated starts do not stack timers, and each start counts its resends afresh.
        if(isResend()) {
            resendCount = 0;
            BleManager.getInstance().addBleBusinessListener(this);
            BleManager.getInstance().getHandler().removeCallbacks(stopTask);
            BleManager.getInstance().getHandler().removeCallbacks(resendTask);
            // The first resend fires one getResendSleepTime() after this send, not right away.
            BleManager.getInstance().getHandler().postDelayed(resendTask,  this.getResendSleepTime());
        }
    }
    
    /**
     * Repeats the send for the stored action and parameter, rebuilding the body each time. It uses
     * the shorter write request and ignores what both requests return.
     */
    public void resendHandleData() {

    	// This check uses the client kept from the previous call, before it is replaced below. A
    	// disconnected client ends this run silently, while resendTask still counts it.
    	if(clientBle != null){
			if (clientBle.getConnState() != AbstractClientBle.ConnState.CONNED) {
				return;
			}
		}
        clientBle = BleManager.getInstance().getSmartScaleClientBle();
    	
        String address = BleManager.getDevicesAddress();

        if (clientBle != null) {
            sendCharacteristic = clientBle.getSendBGCharacteristic();
            if (getAction() >= 100 && getAction() < 200) {
                readCharacteristic = clientBle.getReadWifiBGCharacteristic();
                AppLogger.debug(AbstractBleManager.class.getSimpleName(),
                        "tttt:resendHandleDataset set set read wifi characteristic:" + getAction());
            } else {
                readCharacteristic = clientBle.getReadBGCharacteristic();
                AppLogger.debug(AbstractBleManager.class.getSimpleName(),
                        "tttt:resendHandleData set set set read nomal characteristic:" + getAction());
            }
        }
       

        if (clientBle == null || readCharacteristic == null || sendCharacteristic == null) {
            AppLogger.debug(AbstractBleManager.class.getSimpleName(),
                    "readBGCharacteristic or sendBGCharacteristic is null,stop sendData....");
            // The stored callback can be called here with false even though startHandleData has
            // already reported to it once.
            if (this.callback != null) {
                callback.complete(false, this.action);
            }
            return;
        }
        // Action 2 without a parameter is skipped silently, with no callback.
        if(getAction() == 2 && requestParam == null){
        	return;
        }
        byte[] body = buildSendData();
        if (body == null) {
            AppLogger.debug(AbstractBleManager.class.getSimpleName(), "send data is null,check body....");
            if (this.callback != null) {
                callback.complete(false, this.action);
            }
            return;
        }

        AppLogger.debug(AbstractBleManager.class.getSimpleName(), " ble  body :" + BleByteUtils.byteToStr(body));

        sendCharacteristic.setValue(body);
        clientBle.requestWriteCharacteristic(address, sendCharacteristic, "");
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        clientBle.requestCharacteristicNotification(address, readCharacteristic);
        AppLogger.debug(AbstractBleManager.class.getSimpleName(), "resendHandleData.....");
    }
    
    /**
     * Acts only when isResend() is true. It cancels a pending resendTask and unregisters this
     * listener, but leaves an already posted stopTask, which later runs the same removals again.
     */
    public void stopHandleData() {
    	synchronized (this) {
    		if(this.isResend()) {
                BleManager.getInstance().getHandler().removeCallbacks(resendTask);
                BleManager.getInstance().removeBleBusinessListener(this);
            }
		}
        return;
    }
    /**
     * Counts resend runs since the last startHandleData. Only resendTask increases it.
     */
    private int resendCount = 0;
    Runnable resendTask = new Runnable() {
        
        @Override
        public void run() {
            resendHandleData();
            resendCount++;
            // With getResendTimes() of 3, runs one and two repost themselves and run three
            // schedules stopTask 2000 ms later: one send plus three resends. A value of 0 or less
            // still allows one resend.
            if(resendCount >= getResendTimes()) {
                BleManager.getInstance().getHandler().removeCallbacks(resendTask);
                BleManager.getInstance().getHandler().postDelayed(stopTask, 2000);
            }else {
                BleManager.getInstance().getHandler().postDelayed(resendTask, getResendSleepTime());
            }
        }};
        
     Runnable stopTask = new Runnable() {
        
        @Override
        public void run() {
            // Any exception from stopHandleData is caught and dropped here, on the handler thread.
            try {
            	stopHandleData();
              
            }catch(Exception e){
                
            }
        }};
}
