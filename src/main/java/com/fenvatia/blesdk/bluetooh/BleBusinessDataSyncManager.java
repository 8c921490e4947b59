/*
 * Drives the data sync that follows each BLE connection to a scale. A CONNECTED response records
 * the connect time and device type and queues a GATT characteristic request. If that succeeds for
 * a non-smartband device, a background thread walks a linked chain of SyncStep objects: each step
 * sleeps, posts one command to the BleManager handler, then calls the next step directly on the
 * same thread. DISCONNECT and FAIL responses move a static counter for the current mode up or down
 * according to how long the connection lasted. When that counter falls more than six below 10000,
 * the object switches between the userinfo-first and auth-first chains. init has to run first,
 * since it registers this listener and creates the counter map.
 */
package com.fenvatia.blesdk.bluetooh;

import android.content.Context;

import com.fenvatia.blesdk.bluetooh.bean.DeviceSettings;
import com.fenvatia.blesdk.bluetooh.service.BleManager;
import com.fenvatia.blesdk.common.HttpUtils;
import com.fenvatia.blesdk.core.BleCharacteristicManager;
import com.fenvatia.blesdk.core.BleDevice;
import com.fenvatia.blesdk.core.BleResponse;
import com.fenvatia.blesdk.core.GattCharacteristicRunnable;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class BleBusinessDataSyncManager implements BleResponseListener {
    /**
     * Written in onResponse and read by SyncStep.doSync on the sync thread, hence volatile.
     */
    private volatile boolean connected = false;
    /**
     * Created only in init. Each DISCONNECT or FAIL counted for device type 0, 1 or 2 stores the
     * counter value from before its change, keyed by mode, so init must run before such a response
     * arrives.
     */
    private HashMap<Integer, Integer> retryCounts = null;
    private int deviceType;
    private Context context;
    
    /**
     * The chain is built for UserinfoMode here, because field initializers such as currentMode run
     * before this constructor body.
     */
    public BleBusinessDataSyncManager(Context context) {
        this.context = context;
        initModel(currentMode);
    }

    private int getDeviceType(BleDevice bleDevice) {
        return BleUtils.getDevicesType(bleDevice.getBleName());
    }

    /**
     * Starts only the first step of the current mode's chain. The rest follow through getNextStep
     * inside doSync on this same thread.
     */
    private void startSyncThread() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (currentMode == AuthMode) {
                    if (authStep != null) {
                        AppLogger.debug("BleBussinessDataSyncManager",
                                "ttt:start sync auth auth authbledata .......");
                        authStep.doSync();
                    }
                } else {
                    if (currentMode == UserinfoMode) {
                        if (userinfoStep != null) {
                            AppLogger.debug("BleBussinessDataSyncManager",
                                    "ttt:start sync userinfo first first first bledata .......");
                            userinfoStep.doSync();
                        }
                    }
                }
            }
        }).start();
    }

    public interface Syncable {
        public void doSync();
    }

    /**
     * Only a step of type 103 may be last in a chain, since types 100 to 102 call
     * getNextStep().doSync() without a null check.
     */
    abstract class SyncChainNode {
        Syncable nextStep;

        public Syncable getNextStep() {
            return nextStep;
        }

        public void setNextStep(Syncable nextStep) {
            this.nextStep = nextStep;
        }
    }

    /**
     * One link of the chain, with stepType 100 to 103. isResend matters only for type 101, where
     * it is passed to syncUserinfoData.
     */
    public class SyncStep extends SyncChainNode implements Syncable {
        private int stepType;
        private int delayMs;
        private boolean isResend;

        /**
         * @param stepType 步骤类型
         * @param msSleep 每一步操作的延时
         */
        public SyncStep(int stepType, int msSleep) {
            this.stepType = stepType;
            this.delayMs = msSleep;
        }

        @Override
        public void doSync() {
            // A step that finds the link down does nothing, which ends the chain. The check comes
            // before the sleep, so a drop during the sleep does not stop this step's command.
            if (connected) {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                switch (stepType) {
                    case 100:
                        AppLogger.info("BleBussinessDataSyncManager",
                                "ACTION_SYNC_AUTH.....");
                        syncAuthData();
                        getNextStep().doSync();
                        break;
                    case 101:
                        AppLogger.info("BleBussinessDataSyncManager",
                                "ACTION_SYNC_USERINFO.....");
                        syncUserinfoData(isResend);
                        getNextStep().doSync();
                        break;
                    case 102:
                        // Skipped once a 1016 response has set devicesTimesGot. That flag is
                        // static, so every instance shares it until the next DISCONNECT or FAIL.
                        if (!devicesTimesGot) {
                            AppLogger.info("BleBussinessDataSyncManager",
                                    "ACTION_SYNC_DEVICESTIME.....");
                            syncDevicesTimeData();
                        }
                        getNextStep().doSync();
                        break;

                    case 103:
                        AppLogger.info("BleBussinessDataSyncManager",
                                "ACTION_SYNC_GLOBALSETTING.....");
                        // Runs its work on a further thread and has no next step, so the chain
                        // thread ends here without waiting for it.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                syncGlobalSettingData();
                            }
                        }).start();
                        break;
                }
            }

        }

        public void setIsresend(boolean isResend) {
            this.isResend = isResend;
        }

    }

    /**
     * Rebuilt by initModel on every mode switch. In AuthMode, userinfoStep keeps its last instance
     * but is never started.
     */
    private SyncStep userinfoStep;
    private SyncStep authStep;
    private SyncStep userinfoRetryStep;
    private SyncStep devicesTimeStep;
    private SyncStep globalSettingStep;

    private int currentMode = UserinfoMode;
    /**
     * Both constants also serve as map keys, and AuthMode is the 10000 baseline the counters are
     * compared against.
     */
    private static final int AuthMode = 10000, UserinfoMode = 20000;
    /**
     * Short-connection limit for device type 0; longIntervalMs is the limit for types 1 and 2.
     */
    private long shortIntervalMs = 5000; // 5秒
    private long longIntervalMs = 20000; // 20秒
    private long connectTime = 0;
    private long connectDuration = 0;
    private int maxRetryDiff = 6;
    /**
     * Static, so shared by all instances. Reset to 10000 by init, by uninit and on each switch
     * into the matching mode.
     */
    private static int authCounter = 10000;
    private static int userinfoCounter = 10000;

    private static boolean devicesTimesGot = false;

    private void initBleConnect(final BleDevice bleDevice) {
        AppLogger.debug("milo", "initBleConnectData .......");
        BleCharacteristicManager.getInstance(context).addGattRequest(new GattCharacteristicRunnable(new GattCharacteristicRunnable.GattCallback() {
            
            @Override
            public void getGattcharacteristicSuccess(final BleDevice bleDevice,boolean smartband) {
                AppLogger.debug("milo", "连接成功，getGattcharacteristicSuccess:"+bleDevice + " smartband:" + smartband);
                // Only a non-smartband device starts the sync chain. Both kinds are then reported
                // to connect listeners with code 15, a smartband after 100 ms.
                if(!smartband){
                    startSyncThread();
                }
                BleManager.getInstance().getHandler().postDelayed(new Runnable(){

                    @Override
                    public void run() {
                        BleManager.getInstance().notifyBleConnectListener(15, bleDevice);
                    }}, smartband ? 100 : 0);
            }
            
            @Override
            public void getGattcharacteristicFail(final BleDevice bleDevice,boolean smartband) {
               // A failed characteristic request is reported only for a non-smartband device,
               // marked with disconnect type 5 and code 10.
               if(!smartband){
                   BleManager.getInstance().getHandler().post(new Runnable(){
    
                    @Override
                    public void run() {
                        if (null != bleDevice) {
                            bleDevice.setDissType(5);
                            BleManager.getInstance().notifyBleConnectListener(10, bleDevice);
                        } 
                    }});

               }
            }
        }, bleDevice));
    }

    public int getLocalTime() {
        long time = new Date().getTime();
        double timeTemp = time / 1000.0;
        BigDecimal bigDecimal = new BigDecimal("" + timeTemp);
        // For example, 12,345,500 ms gives 12345.5, which rounds half up to 12346 seconds.
        int retInt = bigDecimal.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        return retInt;
    }

    public void init() {
        // uninit removes the current registration before it is added again below.
        uninit();
        connected = false;
        retryCounts = new HashMap<Integer, Integer>();
        authCounter = 10000;
        userinfoCounter = 10000;
        BleManager.getInstance().addBleBusinessListener(this);
    }

    /**
     * Any other mode value leaves the steps as they were. UserinfoMode runs userinfo, auth, device
     * time, userinfo again and global setting after 20, 500, 2800, 700 and 200 ms. AuthMode drops
     * the first userinfo step, waits 10 and 210 ms before auth and the repeated userinfo, and
     * sends that userinfo with the resend flag.
     */
    public void initModel(int mode) {
        if (mode == UserinfoMode) {
            userinfoStep = new SyncStep(101,20);
            authStep = new SyncStep(100,500); // 500ms
            userinfoRetryStep = new SyncStep(101, 700);
            devicesTimeStep = new SyncStep(102, 2800);
            globalSettingStep = new SyncStep(103, 200);

            userinfoStep.setNextStep(authStep);
            authStep.setNextStep(devicesTimeStep);
            devicesTimeStep.setNextStep(userinfoRetryStep);
            userinfoRetryStep.setNextStep(globalSettingStep);
        } else if (mode == AuthMode) {
            authStep = new SyncStep(100,10); // 10ms
            userinfoRetryStep = new SyncStep(101, 210);
            userinfoRetryStep.setIsresend(true);
            devicesTimeStep = new SyncStep(102, 2800);
            globalSettingStep = new SyncStep(103, 200);

            authStep.setNextStep(devicesTimeStep);
            devicesTimeStep.setNextStep(userinfoRetryStep);
            userinfoRetryStep.setNextStep(globalSettingStep);
        } else {
        }
    }

    @Override
    public void onResponse(BleResponse currReps) {
        if(context == null){
            return;
        }
    	if(null == currReps) {
    		return;
    	}
        BleDevice bean = currReps.getBean();
        if(null == bean) {
            return;
        }
        // A new mode chosen below takes effect here, when the next connection starts the sync
        // thread.
        if (currReps.getCode() == BleResponse.BleResponseCode.CONNECTED) {
            connected = true;
            connectTime = System.currentTimeMillis();
            deviceType = getDeviceType(currReps.getBean());
            initBleConnect(currReps.getBean());
        } else {
            if (currReps.getCode() == BleResponse.BleResponseCode.SUCCESS) {
                String result = bean.getResult();
                if(result != null && result.length() > 0){
                    // 1016 marks the device time as received; 1017 is only logged.
                    int cmd = BleByteUtils.positionToInt(result);
                    switch (cmd) {
    					case 1016:
    						AppLogger.verbose("BleBussinessDataSyncManager","get devices times success.......!");
    						devicesTimesGot = true;
    						break;
    					case 1017:
    						AppLogger.verbose("BleBussinessDataSyncManager","sync userinfo data success.......!");
    						break;
    					default:
    						break;
                    }
                }
            } else {
                if (currReps.getCode() == BleResponse.BleResponseCode.DISCONNECT || currReps.getCode() == BleResponse.BleResponseCode.FAIL) {
                    // Every DISCONNECT or FAIL clears both flags. A bean of smart type 2 stops
                    // here without touching the counters.
                    connected = false;
                    devicesTimesGot = false;
                    if(bean.getSmartType() == 2){
                        return;
                    }

                    // connectTime comes from the last CONNECTED response, so this is how long that
                    // connection lasted.
                    connectDuration = System.currentTimeMillis() - connectTime;

                    if(currentMode == UserinfoMode){ //最简初始化数据异常重试
                        // Device type 0 counts a connection under 5 s as short, and types 1 and 2
                        // one under 20 s. Short ones lower the counter, longer ones raise it, and
                        // any other type leaves it unchanged.
                        if (deviceType == 0) {
                            if (connectDuration < shortIntervalMs) {
                                retryCounts.put(UserinfoMode, userinfoCounter--);
                            } else {
                                retryCounts.put(UserinfoMode, userinfoCounter++);
                            }
                        }

                        if (deviceType == 1 || deviceType == 2) {
                            if (connectDuration < longIntervalMs) {
                                retryCounts.put(UserinfoMode, userinfoCounter--);
                            } else {
                                retryCounts.put(UserinfoMode, userinfoCounter++);
                            }
                        }
                        // For example, seven short type 0 connections in a row take
                        // userinfoCounter from 10000 to 9993. Since 10000 - 9993 = 7 exceeds 6,
                        // the mode switches to AuthMode with a fresh authCounter and chain. Each
                        // long connection in between cancels one short one.
                        if (AuthMode - userinfoCounter > maxRetryDiff) { // 调负值了，已经按负值计算
                            AppLogger.debug("BleBussinessDataSyncManager", "ttt:首次用户信息称重：大于8次");
                            currentMode = AuthMode;
                            authCounter = 10000;
                            initModel(currentMode);
                            AppLogger.debug("BleBussinessDataSyncManager",
                                    "ttt:首次用户信息称重：转换角色。。。" + currentMode);
                        }
                        
                        
                    }else if(currentMode == AuthMode){  //重试鉴权 更新userinfo
                        if (deviceType == 0) {
                            if (connectDuration < shortIntervalMs) {
                                retryCounts.put(AuthMode, authCounter--);
                            } else {
                                retryCounts.put(AuthMode, authCounter++);
                            }
                        }

                        if (deviceType == 1 || deviceType == 2) {
                            if (connectDuration < longIntervalMs) {
                                retryCounts.put(AuthMode, authCounter--);
                            } else {
                                retryCounts.put(AuthMode, authCounter++);
                            }
                        }
                        // The same rule in AuthMode switches back to UserinfoMode with
                        // userinfoCounter reset.
                        if (AuthMode - authCounter > maxRetryDiff) { // 调负值了，已经按负值计算
                            AppLogger.debug("BleBussinessDataSyncManager", "ttt:再次鉴权称重：大于8次");
                            currentMode = UserinfoMode;
                            userinfoCounter = 10000;
                            initModel(currentMode);
                            AppLogger.debug("BleBussinessDataSyncManager",
                                    "ttt:再次鉴权称重：转换角色。。。" + currentMode);
                        }
                    }
                }
            }
        }
    }

    public void syncAuthData() {
        // Action 0 goes out with no parameter and no callback, through a new BleCommandManager on
        // the handler thread.
        BleManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                new BleCommandManager(context).startHandleData(0, null, null);
            }
        });
    }

    public void syncDevicesTimeData() {
        BleManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                DeviceSettings s = new DeviceSettings();
                s.setIsresend(true);
                // Action 1 carries a DeviceSettings with the resend flag set and no callback.
                new BleCommandManager(context).startHandleData(1, s, null);
            }
        });
    }

    /**
     * The server timestamp and waveRangeWeight are used only when both are positive. Otherwise
     * local seconds and 20.0f are sent, which is also what happens when the post throws, returns
     * null or returns something that is not JSON.
     */
    public void syncGlobalSettingData() {
        String json = null;
        try {
            json = HttpUtils.doPost(null);
        } catch (Exception e) {
        }
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject obj = jsonObject.optJSONObject("data");
                if (obj == null) { // a reply without "data" takes the defaults below
                    obj = new JSONObject();
                }
                // optString gives an empty string for a missing key, which leaves currTime at 0.
                // For example, data with currentTimestamp "0" and waveRangeWeight "25.5" still
                // sends local time and 20.0f.
                String dataStr = "" + obj.optString("currentTimestamp");
                String waveRangeWeight = obj.optString("waveRangeWeight");
                int currTime = 0;
                float waveRangeValue = 0.0f;
                if (dataStr != null && dataStr.length() > 0) {
                    currTime = Integer.valueOf(dataStr);
                }
                if (waveRangeWeight != null && waveRangeWeight.length() > 0) {
                    waveRangeValue = Float.valueOf(waveRangeWeight);
                }
                final byte[] globalSettingBytes;
                if (currTime > 0 && waveRangeValue > 0.0f) {
                    globalSettingBytes = BleByteUtils.globalSetting(currTime, waveRangeValue);
                } else { // 服务器没有配置，下发默认体脂数据
                    globalSettingBytes = BleByteUtils.globalSetting(getLocalTime(), 20.0f);
                }
                AppLogger.verbose("BleBussinessDataSyncManager",
                        "set global weight offset:" + BleByteUtils.byteToStr(globalSettingBytes));
                BleManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Action 4 is posted to the handler, because this method runs on the
                        // step's own thread.
                        new BleCommandManager(context).startHandleData(4,
                                globalSettingBytes, null);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                json = null; // a reply that is not JSON takes the defaults below
            }
        }
        if (json == null) { // 服务器没有配置，下发默认体脂数据
            final byte[] globalSettingBytes = BleByteUtils.globalSetting(getLocalTime(), 20.0f);
            BleManager.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    new BleCommandManager(context).startHandleData(4, globalSettingBytes,
                            null);
                }
            });
        }
    }
    
    public void syncUserinfoData(final boolean fastsync) {
        BleManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Passes the current BleManager user; fastsync is the step's isResend flag.
                BleUtils.setCurrentUserByBle(BleManager.getContext(), null,fastsync, BleManager.getInstance().getUserBase());
            }
        });
    }

    /**
     * Resets both static counters for every instance and unregisters, but leaves currentMode and
     * the step chain as they are.
     */
    public void uninit() {
        authCounter = 10000;
        userinfoCounter = 10000;
        BleManager.getInstance().removeBleBusinessListener(this);
    }

}
