/*
 * Drives the home weight screen: it fills the progress view from the newest stored chart row,
 * tracks scale connection state from BLE responses, and turns scale result frames into live and
 * final readings. Lifecycle callbacks register it with EventBus and the BLE factory, and they
 * schedule runnables on the shared ActivityHandlerManager handler, which carries all of the timing
 * here. Readings flow from onResponse to bleWeightReading or bleWeightOver. saveWeight stores a
 * result, uploads it through weightSyncManager and posts a RefreshEvent. Several subscribed events
 * re-query the database so the view follows sync, login and new weighings.
 */
package com.dormetia.odm.kissfit.ui.main;

import android.os.Bundle;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.BleWeightUtil;
import com.dormetia.odm.kissfit.common.CalcUtils;
import com.dormetia.odm.kissfit.common.DateUtils;
import com.dormetia.odm.kissfit.common.EnumFormulaFromType;
import com.dormetia.odm.kissfit.common.EnumWeightUnit;
import com.dormetia.odm.kissfit.common.FormulaCalculator;
import com.dormetia.odm.kissfit.common.UmengReporter;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.common.EventMessages.ChangeCountEvent;
import com.dormetia.odm.kissfit.common.EventMessages.FirstWeightEvent;
import com.dormetia.odm.kissfit.common.EventMessages.LoginEvent;
import com.dormetia.odm.kissfit.common.EventMessages.LogoutEvent;
import com.dormetia.odm.kissfit.common.EventMessages.RefreshEvent;
import com.dormetia.odm.kissfit.common.EventMessages.SyncEvent;
import com.dormetia.odm.kissfit.common.EventMessages.UserPairEvent;
import com.dormetia.odm.kissfit.data.ScaleBindQuery;
import com.dormetia.odm.kissfit.data.WeightRecordQuery;
import com.dormetia.odm.kissfit.logic.ble.ClientBleFactory;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightBle;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightChart;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightInfo;
import com.dormetia.odm.kissfit.logic.ble2.WeightSyncManager;
import com.dormetia.odm.kissfit.ui.basic.ActivityHandlerManager;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.view.WeightView;
import com.fenvatia.blesdk.bluetooh.BleResponseListener;
import com.fenvatia.blesdk.bluetooh.BleByteUtils;
import com.fenvatia.blesdk.bluetooh.BleCommandManager;
import com.fenvatia.blesdk.bluetooh.bean.ConnType;
import com.fenvatia.blesdk.core.BleDevice;
import com.fenvatia.blesdk.core.BleResponse;
import com.fenvatia.blesdk.core.BleResponse.BleResponseCode;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class WeightPresenter extends BasePresenter implements BleResponseListener {

    private static final String TAG = WeightPresenter.class.getName();
    /**
     * showWeightInfo, showConnectState and the bleWeight methods do nothing when this is null; it
     * is set once in the constructor.
     */
    private WeightView view = null;
    /**
     * Counts ticks of the connecting animation, and its value mod 4 picks zero to three dots; it
     * is never reset while the presenter lives.
     */
    private int connectWordStep = 0;
    /**
     * Last chart row loaded by getDbWeightInfo, kept so onUnitChangeEvent can redraw it without
     * another query; null when the user has no stored row.
     */
    private WeightChart weightChart = null;

    /**
     * saveWeight uses this to upload new records, and onUserChangeEvent uses it to run a full
     * sync.
     */
    WeightSyncManager weightSyncManager = new WeightSyncManager();

    /**
     * Device bean of the last final reading shown, so a later final frame with the same result
     * string is not shown again.
     */
    private BleDevice lastBean = null;

    public WeightPresenter(WeightView view) {
        super(view);
        this.view = view;
    }

    /**
     * Reloads stored data on each resume and cancels the stop runnable that onPause queued. When
     * no scale is connected it starts a connection attempt 10 ms later.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //首页默认填充数据
        getDbWeightInfo();

        ActivityHandlerManager.getInstance().getHandler().removeCallbacks(stopConnTimerRunnable);
        if(!ClientBleFactory.bleConnected){
            ActivityHandlerManager.getInstance().getHandler().postDelayed(startConnectRunnable, 10);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        ClientBleFactory.getInstance().addBleBusinessListener(this);

        //设置蓝牙连接状态
        if(ClientBleFactory.getInstance().isBleOpen() && UserManager.getInstance().getCurrentUser().getStatus() == 0){
            ActivityHandlerManager.getInstance().getHandler().removeCallbacks(showConnectingRunnable);
            ActivityHandlerManager.getInstance().getHandler().post(showConnectingRunnable);
        }
    }

    /**
     * Drops any connection start not yet run, and replaces a pending stop runnable so only one is
     * queued. After 60 s stopConnTimerRunnable runs, unless onResume removes it first.
     */
    @Override
    protected void onPause() {
        super.onPause();

        ActivityHandlerManager.getInstance().getHandler().removeCallbacks(startConnectRunnable);
        ActivityHandlerManager.getInstance().getHandler().removeCallbacks(stopConnTimerRunnable);
        ActivityHandlerManager.getInstance().getHandler().postDelayed(stopConnTimerRunnable, 60*1000);
    }

    /**
     * Handles a live reading. Each call pushes loadDbRunnable 1060 ms ahead, so the stored value
     * stays hidden while readings keep arriving; if they stop without a final result, the view
     * falls back to the database value.
     */
    public void bleWeightReading(float weight) {
        if (view != null) {
            ActivityHandlerManager.getInstance().getHandler().removeCallbacks(loadDbRunnable);
            ActivityHandlerManager.getInstance().getHandler().postDelayed(loadDbRunnable,1060);

            // Shows the raw value rounded to one decimal, then showWeightInfo redraws it converted
            // to the user's unit with the "Weighing..." label.
            view.showProgressWeight(CalcUtils.toFloat(weight, 1), true);
            showWeightInfo("Weighing...",
                    weight,
                    EnumWeightUnit.get(UserManager.getInstance().getCurrentUser().getUnit()).getName(), true);
        }
    }

    /**
     * Sets progress style 0 and fills the label, unit and weight, converting the weight into the
     * current user's unit and rounding to one decimal. A weight of exactly 0 leaves the view
     * untouched.
     */
    public void showWeightInfo(String data, float weight, String weightUnit, boolean isAnim) {
        if (view != null && weight != 0.0f) {
            view.showProgressStyle(0);
            view.showProgressData(data);
            view.showProgressUnit(weightUnit);
            view.showProgressWeight(CalcUtils.showWeightByUnitFloat(EnumWeightUnit.get(
                    UserManager.getInstance().getCurrentUser().getUnit()), weight, 1), isAnim);
        }
    }

    public void showProgressViewStyle(int type) {
        if (view != null) {
            view.showProgressStyle(type);
        }
    }

    /**
     * Reached when a final frame carries weight 0; it restores the last stored reading.
     */
    public void bleWeightFail() {
        if (view != null) {
            getDbWeightInfo();
        }
    }


    /**
     * Cancels the fallback reload queued by bleWeightReading, so the final result is not replaced
     * by the stored value 1060 ms later.
     */
    public void bleWeightOver(WeightBle bean ) {
        if (view != null) {

            //测量完成
            ActivityHandlerManager.getInstance().getHandler().removeCallbacks(loadDbRunnable);
            view.showProgressWeightOver(bean);
        }
    }

    /**
     * Reads the current user's latest chart row through ScaleBindQuery with selector 2 and the
     * user id, and caches it in weightChart. With a row, the label is the relative time from
     * formatTimeAgo; without one the progress view switches to style 1. The photo grid is
     * refreshed in both cases.
     */
    public void getDbWeightInfo() {

        if (view != null) {
            weightChart = (new ScaleBindQuery(MainApplication.mContext, 2,
                    new Object[]{UserManager.getInstance().getCurrentUId()})).queryLast(WeightChart.class);

            if (weightChart != null) {
                showWeightInfo(formatTimeAgo(weightChart.getTimeStamp()),
                        weightChart.getWeight(),
                        EnumWeightUnit.get(UserManager.getInstance().getCurrentUser().getUnit()).getName(), false);
            } else {
                view.showProgressStyle(1);
            }

            //显示格子照片
            view.showGridViewData();

        }
    }

    /**
     * Picks the largest unit with a nonzero count, using singular and plural strings for every
     * unit except years. Example: diff = 7200 s gives d = 0 and h = 2, so "2" plus hour_agos. A
     * difference under 60 s, or a future timestamp giving a negative diff, reaches the last branch
     * and shows 1 plus min_ago.
     */
    private String formatTimeAgo(long date) {

        // Timestamps are in seconds. A month counts as 30 days and a year as 360 days. Example:
        // diff = 90000 s gives y = m = 0, d = 1, so "1" plus day_ago.
        long now = System.currentTimeMillis()/1000;
        long diff = now - date;
        int y = (int) (diff/(60 * 60 * 24 * 30 * 12));
        int m = (int) (diff/(60 * 60 * 24 * 30));
        int d = (int) (diff/(60 * 60 * 24));
        int h = (int) (diff/(60 * 60));
        int i = (int) (diff/60);

        StringBuilder sb = new StringBuilder();

        if (y > 0) {
            sb.append(String.valueOf(y));
            sb.append(getStringRes(R.string.year_ago));
        } else if (m > 0) {
            sb.append(String.valueOf(m));
            if (m == 1) {
                sb.append(getStringRes(R.string.month_ago));
            } else {
                sb.append(getStringRes(R.string.month_agos));
            }
        } else if (d > 0) {
            sb.append(String.valueOf(d));
            if (d == 1) {
                sb.append(getStringRes(R.string.day_ago));
            } else {
                sb.append(getStringRes(R.string.day_agos));
            }
        } else if (h > 0) {
            sb.append(String.valueOf(h));
            if (h == 1) {
                sb.append(getStringRes(R.string.hour_ago));
            } else {
                sb.append(getStringRes(R.string.hour_agos));
            }
        } else if (i > 0) {
            sb.append(String.valueOf(i));
            if (i == 1) {
                sb.append(getStringRes(R.string.min_ago));
            } else {
                sb.append(getStringRes(R.string.min_agos));
            }
        } else {
            sb.append(String.valueOf(1));
            sb.append(getStringRes(R.string.min_ago));
        }

        return sb.toString();
    }

    private String getStringRes(int resId) {
        return getContext().getString(resId);
    }

    /**
     * Type 1 is the repeating connecting text. Types 0, 2 and 3 are final states, and they also
     * remove showConnectingRunnable so the dots stop cycling. Any other value does nothing.
     */
    private void showConnectState(int type) {
        if (view != null) {
            String state;
            switch (type) {
                //连接中
                case 1:
                    String ellipsis = "";
                    // Example: with connectWordStep at 6, 6 % 4 = 2 gives two dots; the step is
                    // then incremented, so the next tick shows three.
                    switch (connectWordStep % 4) {
                        case 0:
                            ellipsis = "";
                            break;
                        case 1:
                            ellipsis = ".";
                            break;
                        case 2:
                            ellipsis = "..";
                            break;
                        case 3:
                            ellipsis = "...";
                            break;
                        default:
                            ellipsis = "";
                            break;
                    }

                    connectWordStep++;
                    state = String.format(view.getContent().getResources().getString(R.string.ym_connecting), ellipsis);
                    view.showConnectWord(state);
                    break;

                //已连接
                case 2:
                    ActivityHandlerManager.getInstance().getHandler().removeCallbacks(showConnectingRunnable);

                    state = view.getContent().getResources().getString(R.string.ym_connected);
                    view.showConnectWord(state);
                    break;

                //未开启
                case 0:
                    ActivityHandlerManager.getInstance().getHandler().removeCallbacks(showConnectingRunnable);

                    state = view.getContent().getResources().getString(R.string.ym_ble_no_open);
                    view.showConnectWord(state);
                    break;

                //连接断开
                case 3:
                    ActivityHandlerManager.getInstance().getHandler().removeCallbacks(showConnectingRunnable);

                    state = view.getContent().getResources().getString(R.string.ym_disconnected);
                    view.showConnectWord(state);
                    break;
            }
        }
    }

    /**
     * Undoes the registrations from onCreate and stops the connecting animation. It then still
     * queues stopConnTimerRunnable for 60 s and calls Logout and startLogoutTimer on the BLE
     * factory, so connection teardown continues after this presenter is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityHandlerManager.getInstance().getHandler().removeCallbacks(showConnectingRunnable);

        ClientBleFactory.getInstance().removeBleBusinessListener(this);
        EventBus.getDefault().unregister(this);

        ActivityHandlerManager.getInstance().getHandler().postDelayed(stopConnTimerRunnable, 60*1000);
        ClientBleFactory.getInstance().Logout();
        ClientBleFactory.getInstance().startLogoutTimer();
    }

    /**
     * Passes five minutes (5*60*1000 = 300000 ms) to startdissConnTimer. onPause and onDestroy
     * post this with a 60 s delay; onResume and isConnecting remove it.
     */
    public Runnable stopConnTimerRunnable = new Runnable() {
        @Override
        public void run() {
            ClientBleFactory.getInstance().startdissConnTimer(5*60*1000);
        }
    };

    /**
     * Restarts the connecting dots and asks the BLE factory to start its connection timer for a
     * smart scale. It uses view.getActivity(), so view must be non-null when this runs.
     */
    public Runnable startConnectRunnable = new Runnable() {
        @Override
        public void run() {
            ActivityHandlerManager.getInstance().getHandler().removeCallbacks(showConnectingRunnable);
            ActivityHandlerManager.getInstance().getHandler().post(showConnectingRunnable);

            ClientBleFactory.getInstance().startConnTimer(view.getActivity(), ConnType.BLESmartScale);

        }
    };

    /**
     * Posted 1 s after a DISCONNECT or FAIL response. BLEON, STARTSCAN, CONNECTING and SUCCESS
     * cancel it, so a quick reconnect never shows the disconnected text.
     */
    private Runnable showDisconnectedRunnable = new Runnable() {
        @Override
        public void run() {
            showConnectState(3);
        }
    };

    /**
     * Reschedules itself every 1000 ms before updating the text, so the loop runs until
     * showConnectState with 0, 2 or 3 removes it. Callers remove it before posting so only one
     * copy is queued.
     */
    private Runnable showConnectingRunnable = new Runnable() {
        @Override
        public void run() {
            ActivityHandlerManager.getInstance().getHandler().postDelayed(showConnectingRunnable,1000);
            showConnectState(1);
        }
    };


    /**
     * Fallback reload posted by bleWeightReading and cancelled by bleWeightOver.
     */
    private Runnable loadDbRunnable = new Runnable() {
        @Override
        public void run() {
            getDbWeightInfo();
        }
    };

    /**
     * Called on SyncEvent. With Bluetooth off it shows the not-open state. With Bluetooth on and
     * no connection it cancels the pending stop, starts connecting at once and restarts the dots.
     * When already connected it does nothing.
     */
    public void isConnecting() {

        if(!ClientBleFactory.getInstance().isBleOpen()){
            //蓝牙关闭

            showConnectState(0);
        }else if(!ClientBleFactory.bleConnected && ClientBleFactory.getInstance().isBleOpen()){
            //蓝牙开着的才去连接

            ActivityHandlerManager.getInstance().getHandler().removeCallbacks(stopConnTimerRunnable);
            ActivityHandlerManager.getInstance().getHandler().post(startConnectRunnable);

            ActivityHandlerManager.getInstance().getHandler().removeCallbacks(showConnectingRunnable);
            ActivityHandlerManager.getInstance().getHandler().post(showConnectingRunnable);

        }
    }

    /**
     * Maps BLE response codes to connection text. Only a SUCCESS response carries frame data; its
     * result string is typed by BleByteUtils.positionToInt, and only types 1013 (measuring) and
     * 1014 (measurement complete) are handled.
     */
    @Override
    //返回蓝牙响应
    public void onResponse(BleResponse rsp) {
        if (rsp != null) {
            //（蓝牙请求）开启蓝牙
            if (rsp.getCode() == BleResponseCode.BLEON) {
                ActivityHandlerManager.getInstance().getHandler().removeCallbacks(showDisconnectedRunnable);

                ActivityHandlerManager.getInstance().getHandler().removeCallbacks(showConnectingRunnable);
                ActivityHandlerManager.getInstance().getHandler().post(showConnectingRunnable);
            } else if (rsp.getCode() == BleResponseCode.STARTSCAN) {
                ActivityHandlerManager.getInstance().getHandler().removeCallbacks(showDisconnectedRunnable);

                ActivityHandlerManager.getInstance().getHandler().removeCallbacks(showConnectingRunnable);
                ActivityHandlerManager.getInstance().getHandler().post(showConnectingRunnable);
            } else if (rsp.getCode() == BleResponseCode.CONNECTING) {
                ActivityHandlerManager.getInstance().getHandler().removeCallbacks(showDisconnectedRunnable);

            } else if (rsp.getCode() == BleResponseCode.BLEOFF) {
                ActivityHandlerManager.getInstance().getHandler().removeCallbacks(showConnectingRunnable);
                showConnectState(0);
            //断开连接
            } else if (rsp.getCode() == BleResponseCode.DISCONNECT) {
                // Shows the disconnected text only while Bluetooth is on but not connected, and
                // only if nothing cancels it within 1 s.
                if(!ClientBleFactory.bleConnected && ClientBleFactory.getInstance().isBleOpen()){
                    ActivityHandlerManager.getInstance().getHandler().postDelayed(showDisconnectedRunnable, 1000);
                }

            } else if (rsp.getCode() == BleResponseCode.FAIL) {
                if(!ClientBleFactory.bleConnected && ClientBleFactory.getInstance().isBleOpen()){
                    ActivityHandlerManager.getInstance().getHandler().postDelayed(showDisconnectedRunnable, 1000);
                }

                //设备可用
            } else if (rsp.getCode() == BleResponseCode.SUCCESS) {

                ActivityHandlerManager.getInstance().getHandler().removeCallbacks(showDisconnectedRunnable);

                BleDevice bean = rsp.getBean();
                if (bean != null) {
                    showConnectState(2);
                    AppLogger.debug(TAG, "device name = " + bean.getBleName());
                    String result = bean.getResult();
                    if (result != null && result.length() > 0) {
                        int orderType = BleByteUtils.positionToInt(result);
                        AppLogger.debug(TAG, "result data = " + result + " orderType = " + orderType);

                        WeightBle weightBleData;
                        // Example for type 1013: if characters 16 to 19 of result are 1F40, that
                        // is 8000 in hex, so 80.00 is passed to bleWeightReading.
                        switch (orderType) {
                            //测量中
                            case 1013:
                                // 实时体重：十六进制字段，单位 0.01
                                bleWeightReading(Integer.parseInt(result.substring(16, 20), 16) * 0.01F);
                                AppLogger.debug(TAG, "real time result :" + result);
                                break;

                            //测量完成
                            case 1014:
                                // getStabilityData parses the final frame with the device name and
                                // address; a null result ends this case with no view change.
                                weightBleData = BleWeightUtil.getStabilityData(result,bean.getBleName(), bean.getBleAddr());

                                if(weightBleData != null){
                                    AppLogger.debug(TAG, "weightble data : " + weightBleData.toString());

                                    //发送称重结果
                                    if(weightBleData.getHistorydata() == 0){
                                        //1.返回称重完成命令
                                        AppLogger.debug(TAG, "weighting over, reply the device : " + weightBleData.getUserId());
                                        // Only live results (historydata 0) are acknowledged with
                                        // command 6; stored history records get no reply.
                                        new BleCommandManager(getContext()).startHandleData(6,null,null);
                                    }else {
                                        AppLogger.debug(TAG, "weighting over, it is history data");
                                    }

                                    // Stays 0 when the frame has no time, which is never in the
                                    // future, so no reset happens. A live result stamped later
                                    // than now gets the current time and the scale clock is
                                    // resynced; history records keep their time.
                                    long create_time = 0;
                                    if(weightBleData.getCreateTime() != null){
                                        create_time = weightBleData.getCreateTime().getTime();
                                    }

                                    //再次检查测量的时间
                                    if(weightBleData.getHistorydata() == 0 && create_time > System.currentTimeMillis()){
                                        //历史数据不用修改时间
                                        weightBleData.setCreateTime(new Date(System.currentTimeMillis()));

                                        //下发最新时间到设备
                                        ClientBleFactory.getInstance().syncGlobalSettingToWeight();

                                        AppLogger.debug(TAG, "weightble check time is error, reset it");
                                    }


                                    if(weightBleData.getWeight() != 0){
                                        // A result of 150 or more ends the handling with no view
                                        // update and no fail path.
                                        if(weightBleData.getWeight() >= 150){
                                            //最大值的校验
                                            AppLogger.debug(TAG, "weight out of max value, return");
                                            return;
                                        }

                                        // History records pass the checks above but are not shown
                                        // here.
                                        if(weightBleData.getHistorydata() == 0){
                                            AppLogger.debug(TAG, "weighting over, refresh the views");

                                            //刷新结果
                                            if(lastBean == null){
                                                lastBean = rsp.getBean();

                                                //刷新状态
                                                bleWeightOver(weightBleData);
                                            }

                                            // On the first final reading, lastBean was just set
                                            // above, so this comparison is equal and bleWeightOver
                                            // runs once. After that it runs only when the result
                                            // string changes; for example, the scale resending the
                                            // same frame is shown once.
                                            if( !lastBean.getResult().equals(rsp.getBean().getResult())){
                                                lastBean = rsp.getBean();

                                                //刷新状态
                                                bleWeightOver(weightBleData);
                                            }

                                        }

                                    }else {
                                        // Weight 0 restores the stored reading instead.
                                        bleWeightFail();
                                    }
                                }

                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a WeightInfo for the current user and stores it as a record. It then upserts the
     * day's chart row: ScaleBindQuery with selector 1, the day number and the user id finds an
     * existing row, whose id is reused; otherwise a new row is created. The saved record is then
     * uploaded, a RefreshEvent redraws the charts, and a tip and a click report are chosen by age
     * and fat.
     */
    public void saveWeight(WeightBle bean) {
        WeightInfo weightInfo = FormulaCalculator.fromWeightInfo(
                UserManager.getInstance().getCurrentUser(), bean, EnumFormulaFromType.FROM_MAIN);


        //存数据
        int dateInt = DateUtils.getDateNum(new Date(weightInfo.getTimeStamp()*1000L));
        // dateInt is derived from the record's timestamp, which is in seconds and is multiplied by
        // 1000 to build the Date.
        WeightRecordQuery query = new WeightRecordQuery(getContext());
        query.create(weightInfo);

        WeightChart bindChart = (new ScaleBindQuery(getContext(), 1, new Object[]{dateInt, weightInfo.getUserId()})).queryLast(WeightChart.class);
        if(bindChart == null) {

            WeightChart weightChart = weightInfo.entityToWeightChart();
            ScaleBindQuery query2 = new ScaleBindQuery(getContext());
            query2.create(weightChart);
        }else {

            WeightChart weightChart = weightInfo.entityToWeightChart();
            weightChart.setId(bindChart.getId());
            // Cleared so the updated row counts as not yet synced to the cloud.
            weightChart.setSyncCloud(false);
            ScaleBindQuery query2 = new ScaleBindQuery(getContext());
            query2.update(weightChart);
        }

        //同步数据
        WeightInfo weight = FormulaCalculator.fromWeightInfo(
                UserManager.getInstance().getCurrentUser(), bean, EnumFormulaFromType.FROM_MAIN);

        ArrayList<WeightInfo> list = new ArrayList<>();
        list.add(weightInfo); // the saved row, so the upload marks it synced
        weightSyncManager.saveWeight(list, true);

        // 刷新首页图表
        EventBus.getDefault().post(new RefreshEvent());

        UserBase user = UserManager.getInstance().getCurrentUser();
        Calendar ca = Calendar.getInstance();
        int year = ca.get(Calendar.YEAR);

        String birthday = String.valueOf(user.getBirthday());
        String birth = "";
        // Takes the first four characters of the birthday as the birth year. A birthday shorter
        // than four characters yields "0", so year - 0 is never under 18 and the under-18 tip is
        // skipped.
        if(birthday.length() >= 4){
            birth = birthday.substring(0, 4);
        }else {
            birth = "0";
        }

        // The under-18 check comes before the fat checks and reports the same click as the
        // weight-only case. A fat value at or below 0 counts as weight only.
        if (year - Integer.parseInt(birth) < 18) {
            // 未满18岁
            UmengReporter.umengClickReport(MainApplication.mContext, "c_home_onlyweight");

            String msgTips = getContext().getResources().getString(R.string.ym_home_tips_under18);
            if (view != null) {
                view.showTisToast(msgTips);
            }
        } else if (weight.getFat() <= 0) {
            // c_home_onlyweight 	仅测到体重
            UmengReporter.umengClickReport(MainApplication.mContext, "c_home_onlyweight");

            String msgTips = getContext().getResources().getString(R.string.ym_home_tips_onlyWeight);
            if (view != null) {
                view.showTisToast(msgTips);
            }
        } else if (weight.getFat() > 0) {
            // c_home_weightcomplete 测到体重和脂肪
            UmengReporter.umengClickReport(MainApplication.mContext, "c_home_weightcomplete");
        }
    }


    /**
     * A SyncEvent starts a connection attempt through isConnecting.
     */
    @Subscribe
    public void onStartConnectBleEvent(SyncEvent event) {
        this.isConnecting();
    }

    /**
     * Reloads only when the sync changed at least one row.
     */
    @Subscribe
    public void onSyncWeightCompleteEvent(ChangeCountEvent event) {
        if (event.getChangeCount() > 0) {
            this.getDbWeightInfo();
        }
    }

    @Subscribe
    public void onSyncServerDataEvent(LoginEvent event) {
        this.getDbWeightInfo();
    }

    /**
     * A UserPairEvent runs a full sync of weight data.
     */
    @Subscribe
    public void onUserChangeEvent(UserPairEvent event) {
        weightSyncManager.syncAll();
    }

    /**
     * Handles LogoutEvent by redrawing the cached weightChart, with a fresh relative time and the
     * current unit, without a new query. Nothing happens if no row was loaded.
     */
    @Subscribe
    public void onUnitChangeEvent(LogoutEvent event) {
        if (weightChart != null) {
            showWeightInfo(formatTimeAgo(weightChart.getTimeStamp()),
                    weightChart.getWeight(),
                    EnumWeightUnit.get(UserManager.getInstance().getCurrentUser().getUnit()).getName(), false);
        }
    }

    /**
     * A FirstWeightEvent reloads the newest stored row.
     */
    @Subscribe
    public void onWeightingCompleteEvent(FirstWeightEvent event) {
        getDbWeightInfo();
    }
}
