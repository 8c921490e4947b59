/*
 * Loads the current user's weight records, turns them into per-day weight and body-fat chart data,
 * and answers chart selections with day averages and changes. refreshReportData queries the
 * records asynchronously, then buildReportData groups them into days on a background thread. It
 * then builds one weight point per day and one fat point per day with fat, and delivers the result
 * to the view on the main thread. The result is stored in reportData, which onSelectItem reads.
 * EventBus events for sync, weighing, refresh, user pairing and logout each trigger a reload.
 */
package com.dormetia.odm.kissfit.ui.main;

import android.os.Bundle;

import com.dormetia.odm.kissfit.common.CalcUtils;
import com.dormetia.odm.kissfit.common.EnumWeightUnit;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.common.EventMessages.ChangeCountEvent;
import com.dormetia.odm.kissfit.common.EventMessages.FirstWeightEvent;
import com.dormetia.odm.kissfit.common.EventMessages.LogoutEvent;
import com.dormetia.odm.kissfit.common.EventMessages.RefreshEvent;
import com.dormetia.odm.kissfit.common.EventMessages.TypeEvent;
import com.dormetia.odm.kissfit.common.EventMessages.UserPairEvent;
import com.dormetia.odm.kissfit.common.log.AppLogger;
import com.dormetia.odm.kissfit.common.util.ReportLayout;
import com.dormetia.odm.kissfit.data.WeightRecordQuery;
import com.dormetia.odm.kissfit.db.ResultListener;
import com.dormetia.odm.kissfit.logic.bean.ReportBottomItemBean;
import com.dormetia.odm.kissfit.logic.bean.ReportDataBean;
import com.dormetia.odm.kissfit.logic.bean.ReportValueBean;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightInfo;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.view.ReportView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang.time.DateUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReportPresenter extends BasePresenter<ReportView> {

    /**
     * Kept apart from the base class so every handler and pipeline callback can call the view
     * directly.
     */
    private ReportView view;
    /**
     * Result of the latest successful load. It stays null until the first load emits, and onError
     * leaves it unchanged. It is written only in onNext, which runs on the main thread.
     */
    private ReportDataBean reportData;

    /**
     * Registers with EventBus only when not yet registered, so the same presenter is never
     * subscribed twice.
     */
    public ReportPresenter(ReportView view){
        super(view);
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.view = view;
    }

    /**
     * Sets the chart to type 1 before the first load, so the view already knows which series to
     * draw when the data arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view.setReportType(1);
        refreshReportData();
    }

    // type: 1表示体重图表，2:表示脂肪率图表
    @Subscribe
    public void onReportTypeChangeEvent(final TypeEvent event){
        if(view != null){
            view.cancelItemSelect();
        }

        view.setReportType(event.getType());
    }

    /**
     * Reloads only when the sync changed at least one record; a count of 0 leaves the chart as it
     * is.
     */
    @Subscribe
    public void onSyncWeightCompleteEvent(ChangeCountEvent event){
        if(event.getChangeCount() > 0){
            refreshReportData();
        }
    }

    @Subscribe
    public void onWeightingCompleteEvent(FirstWeightEvent event){
        refreshReportData();
    }

    @Subscribe
    public void onWeightingCompleteEvent(RefreshEvent event){
        refreshReportData();
    }

    /**
     * Switching to a new user clears the info panel to placeholders first. The reload is
     * asynchronous, so without this the old user's figures would stay visible until it finishes.
     */
    @Subscribe
    public void onUserChangeEvent(UserPairEvent event){
        UserManager.getInstance().getCurrentUser();
        view.showInfoText("--", "--", "--", "--");
        view.showUnitText("", "", "", "");
        refreshReportData();
    }

    /**
     * A LogoutEvent also rebuilds the chart for whoever UserManager returns as the current user.
     */
    @Subscribe
    public void onUnitChangeEvent(LogoutEvent event){
        refreshReportData();
    }

    /**
     * Scans from index to the end and returns the first positive last fat, passed through
     * CalcUtils.toFloat. It returns 0 when no later day has fat. For days with fat 21, 0, 0, 22
     * and index 1, the scan skips the two zeros and returns 22.
     */
    private float findFirstFatValue(int index, List<ReportBottomItemBean> listData){
        float fat = 0;

        for(int i = index, len = listData.size(); i < len; i ++){
            ReportBottomItemBean item = listData.get(i);
            if(item.getLastFat() > 0){
                fat = CalcUtils.toFloat(item.getLastFat(), 1);
                break;
            }
        }

        return fat;
    }

    /**
     * Binary search by calendar day. It returns the item at the index whose weight point falls on
     * the same day as date, or null if none does. This needs item dates in ascending order. It
     * also needs weightData to hold exactly one point per item in the same order, which doOnNext
     * builds.
     */
    private ReportBottomItemBean findItemByDate(long date){
        Calendar before = Calendar.getInstance();
        before.setTimeInMillis(date);

        Calendar target = Calendar.getInstance();
        int mid = 0;
        int left = 0;
        // The bound comes from itemData while the probe reads weightData; both lists have one
        // entry per day.
        int right = reportData.getItemData().size() - 1;

        while(left <= right){
            mid = (left + right) / 2;

            long midTimestamp = reportData.getWeightData().get(mid).getDate();
            target.setTimeInMillis(midTimestamp);
            // Compares days rather than exact times, so any timestamp within the target day
            // matches the mid item.
            if(DateUtils.isSameDay(before, target)){
                return reportData.getItemData().get(mid);
            }
            else if(date < midTimestamp){
                right = mid - 1;
            }
            else {
                left = mid + 1;
            }
        }

        return null;
    }

    /**
     * Fills the info panel for the tapped chart point. The position indexes weightData in type 1
     * and fatData otherwise. The day's item is then found by date, because fatData skips days
     * without fat and its indexes differ from itemData.
     */
    public void onSelectItem(int position){
        // No data is there to select until the first load has completed. A selection still pending
        // from an earlier load may point past the days a later load holds.
        if(reportData == null || position >= (view.getReportType() == 1 ? reportData.getWeightData() : reportData.getFatData()).size()){
            return;
        }

        UserBase user = UserManager.getInstance().getCurrentUser();
        float addWeight = 0;
        float addFat = 0;
        float averageWeight = 0;
        float averageFat = 0;
        if(view.getReportType() == 1){ // 体重图
            // Weight chart: changes are taken against the immediately preceding day (the
            // weightmode values).
            ReportBottomItemBean item = findItemByDate(reportData.getWeightData().get(position).getDate());
            averageWeight = item.getAverageWeight();
            averageFat = item.getAverageFat();

            // Rebuilds the earlier day's average from the stored change. For example, 61.0 with a
            // change of 0.5 gives 60.5.
            float formerWeight = CalcUtils.sub(averageWeight, item.getWeightmodeWeightChange());
            // Both values are converted to the user's unit before subtracting, so the shown
            // difference matches the two shown averages rather than a converted raw difference.
            addWeight = CalcUtils.sub(
                    CalcUtils.showWeightByUnitFloat(EnumWeightUnit.get(user.getUnit()), averageWeight, 1),
                    CalcUtils.showWeightByUnitFloat(EnumWeightUnit.get(user.getUnit()), formerWeight, 1));

            float formerFat = CalcUtils.sub(averageFat, item.getWeightmodeFatChange());
            addFat = CalcUtils.sub(CalcUtils.toFloat(averageFat, 1), CalcUtils.toFloat(formerFat, 1));
        }
        else {
            // Fat chart: changes use the fatmodel values, which compare against the last earlier
            // day that had a fat reading.
            ReportBottomItemBean item = findItemByDate(reportData.getFatData().get(position).getDate());
            averageWeight = item.getAverageWeight();
            averageFat = item.getAverageFat();

            float formerWeight = CalcUtils.sub(averageWeight, item.getFatmodelWeightChange());
            addWeight = CalcUtils.sub(
                    CalcUtils.showWeightByUnitFloat(EnumWeightUnit.get(user.getUnit()), averageWeight, 1),
                    CalcUtils.showWeightByUnitFloat(EnumWeightUnit.get(user.getUnit()), formerWeight, 1));

            float formerFat = CalcUtils.sub(averageFat, item.getFatmodelFatChange());
            addFat = CalcUtils.sub(CalcUtils.toFloat(averageFat, 1), CalcUtils.toFloat(formerFat, 1));
        }
        // Positive changes get an explicit plus sign. Negative values already carry their minus,
        // and zero is shown unsigned.
        view.showInfoText(CalcUtils.showWeightByUnitFloat(EnumWeightUnit.get(user.getUnit()), averageWeight, 1) + "",
                CalcUtils.toFloat(averageFat, 1) + "",
                addWeight > 0 ? "+" + addWeight : addWeight + "",
                addFat > 0 ? "+" + CalcUtils.toFloat(addFat, 1) : CalcUtils.toFloat(addFat, 1) + "");
        view.showUnitText(EnumWeightUnit.get(user.getUnit()).getName(),
                "%",
                EnumWeightUnit.get(user.getUnit()).getName(),
                "%");
    }

    /**
     * Queries all WeightInfo records for the current user's id. The listener hands the list, or
     * null, to buildReportData.
     */
    public void refreshReportData(){
        UserBase user = UserManager.getInstance().getCurrentUser();
        WeightRecordQuery query = new WeightRecordQuery(getContext(), 2, new Object[]{user.getUserId()});
        query.asyncQueryAll(WeightInfo.class, new ResultListener() {
            @Override
            public void onResult(Object dataList) {
                // A null result is passed on as null; buildReportData then shows placeholders and
                // still runs the pipeline.
                if(dataList != null) {
                    List<WeightInfo> listData = (List<WeightInfo>)dataList;
                    buildReportData(listData);
                }
                else {
                    buildReportData(null);
                }
            }
        });
    }

    /**
     * Groups records by day and computes averages, day-to-day changes and padded chart ranges on
     * an io thread. It then builds chart points and delivers the bean to the view on the main
     * thread.
     */
    private void buildReportData(List<WeightInfo> listData){
        // Placeholders are shown for an empty load, but the method does not return; an empty bean
        // is still built and delivered.
        if (listData == null || listData.size() == 0) {
            view.showInfoText("--", "--", "--", "--");
            view.showUnitText("", "", "", "");
        }

        // Receives the finished bean on the main thread, because of observeOn below.
        final io.reactivex.observers.DisposableObserver<ReportDataBean> observer = new io.reactivex.observers.DisposableObserver<ReportDataBean>() {
            @Override
            public void onNext(ReportDataBean value) {
                view.setReportData(value);
                // Stored only after the view has the data, so selections index the same lists the
                // chart shows.
                reportData = value;
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.debug("ReportPresenter", "e " + e);
                view.setReportData(null);
            }

            @Override
            public void onComplete() {
            }
        };

        // just() 不接受 null，空结果按空列表处理
        Observable.just(listData != null ? listData : new ArrayList<WeightInfo>())
                .subscribeOn(Schedulers.io())
                .map(new Function<List<WeightInfo>, ReportDataBean>() {
                    // Runs on the io scheduler. Consecutive records that share a calendar day are
                    // merged into one ReportBottomItemBean by ReportLayout.calcAverageValue.
                    @Override
                    public ReportDataBean apply(List<WeightInfo> data) {
                        ReportDataBean bean = new ReportDataBean();

                        List<ReportBottomItemBean> bottomItems = new ArrayList<>();
                        // previousWeight/previousFat hold the immediately preceding day.
                        // previousAverageWeight/previousAverageFat hold the last day whose average
                        // fat was positive. The min/max values use 0 to mean unset.
                        float minWeight = 0, maxWeight = 0, maxFat = 0, minFat = 0, previousWeight = 0, previousFat = 0, previousAverageWeight = 0, previousAverageFat = 0;
                        int count = data.size();
                        if (count != 0) {
                            List<WeightInfo> temp = new ArrayList<>();
                            Calendar sameDay = Calendar.getInstance();
                            // Timestamps are multiplied by 1000 before setTimeInMillis, i.e.
                            // treated as seconds. sameDay starts on the first record's day.
                            sameDay.setTimeInMillis(data.get(0).getTimeStamp() * 1000L);
                            Calendar calendar = Calendar.getInstance();
                            for (int i = 0; i < count; i++) {
                                WeightInfo item = data.get(i);
                                calendar.setTimeInMillis(item.getTimeStamp() * 1000L);
                                // A day change flushes the records gathered so far. Only adjacent
                                // records merge, so records of one day separated by another day
                                // would form separate items.
                                if (!DateUtils.isSameDay(calendar, sameDay)) {
                                    ReportBottomItemBean bottomData = ReportLayout.calcAverageValue(temp);
                                    if (bottomData != null) {
                                        bottomItems.add(bottomData);
                                        // Fat-mode change: for days A (60 kg, 20%), B (61 kg, 0%),
                                        // C (62 kg, 21%), C gets fat +1 and weight +2 against A,
                                        // skipping B.
                                        if (previousAverageFat > 0 && bottomData.getAverageFat() > 0) {
                                            bottomData.setFatmodelFatChange(CalcUtils.sub(bottomData.getAverageFat(), previousAverageFat));
                                            bottomData.setFatmodelWeightChange(CalcUtils.sub(bottomData.getAverageWeight(), previousAverageWeight));
                                        }

                                        // Weight-mode change skips the first day, where
                                        // previousWeight is 0. In the A/B/C example, C gets weight
                                        // +1 against B but no fat change, because B's fat is 0.
                                        if (previousWeight > 0) {
                                            if (bottomData.getAverageFat() > 0 && previousFat > 0) {
                                                bottomData.setWeightmodeFatChange(CalcUtils.sub(bottomData.getAverageFat(), previousFat));
                                            }
                                            bottomData.setWeightmodeWeightChange(CalcUtils.sub(bottomData.getAverageWeight(), previousWeight));
                                        }

                                        // Only days with fat become the fat-mode reference, which
                                        // is why B above is skipped.
                                        if (bottomData.getAverageFat() > 0) {
                                            previousAverageFat = bottomData.getAverageFat();
                                            previousAverageWeight = bottomData.getAverageWeight();
                                        }

                                        previousFat = bottomData.getAverageFat();
                                        previousWeight = bottomData.getAverageWeight();
                                    }
                                    // Cleared before the current record is added, so the next
                                    // group starts with it.
                                    temp.clear();

                                    // 上个图表的最大值和最小值
                                    float lastWeight = bottomData.getLastWeight();
                                    float lastFat = bottomData.getLastFat();
                                    // A zero min or max is seeded from the current day's last
                                    // weight, so the first day sets both bounds.
                                    if (minWeight == 0) {
                                        minWeight = lastWeight;
                                    }
                                    if (maxWeight == 0) {
                                        maxWeight = lastWeight;
                                    }
                                    if (lastWeight > maxWeight) {
                                        maxWeight = lastWeight;
                                    }
                                    if (lastWeight < minWeight) {
                                        minWeight = lastWeight;
                                    }

                                    // Fat bounds only move for positive values. Zero-fat days
                                    // cannot lower the minimum once a real value is held, and a
                                    // zero seed is replaced by the first positive day.
                                    if (minFat == 0) {
                                        minFat = lastFat;
                                    }
                                    if (maxFat == 0) {
                                        maxFat = lastFat;
                                    }
                                    if (lastFat > 0 && lastFat > maxFat) {
                                        maxFat = lastFat;
                                    }
                                    if (lastFat > 0 && lastFat < minFat) {
                                        minFat = lastFat;
                                    }
                                }
                                // The record joins the current day's group, and sameDay moves to
                                // its day for the next comparison.
                                temp.add(item);
                                sameDay.setTimeInMillis(calendar.getTimeInMillis());
                            }

                            // The loop only flushes on a day change, so the last day's records are
                            // handled here with the same change and bound rules.
                            if (temp.size() > 0) {
                                ReportBottomItemBean bottomData = ReportLayout.calcAverageValue(temp);
                                if (bottomData != null) {
                                    bottomItems.add(bottomData);
                                }
                                temp.clear();

                                if (previousAverageFat > 0 && bottomData.getAverageFat() > 0) {
                                    bottomData.setFatmodelFatChange(CalcUtils.sub(bottomData.getAverageFat(), previousAverageFat));
                                    bottomData.setFatmodelWeightChange(CalcUtils.sub(bottomData.getAverageWeight(), previousAverageWeight));
                                }

                                if (previousWeight > 0) {
                                    if (bottomData.getAverageFat() > 0 && previousFat > 0) {
                                        bottomData.setWeightmodeFatChange(CalcUtils.sub(bottomData.getAverageFat(), previousFat));
                                    }
                                    bottomData.setWeightmodeWeightChange(CalcUtils.sub(bottomData.getAverageWeight(), previousWeight));
                                }

                                // 最后一个图表的最大值和最小值
                                float lastWeight = bottomData.getLastWeight();
                                float lastFat = bottomData.getLastFat();
                                if (minWeight == 0) {
                                    minWeight = lastWeight;
                                }
                                if (maxWeight == 0) {
                                    maxWeight = lastWeight;
                                }
                                if (lastWeight > maxWeight) {
                                    maxWeight = lastWeight;
                                }
                                if (lastWeight < minWeight) {
                                    minWeight = lastWeight;
                                }

                                if (minFat == 0) {
                                    minFat = lastFat;
                                }
                                if (maxFat == 0) {
                                    maxFat = lastFat;
                                }
                                if (lastFat > 0 && lastFat > maxFat) {
                                    maxFat = lastFat;
                                }
                                if (lastFat > 0 && lastFat < minFat) {
                                    minFat = lastFat;
                                }
                            }

                            // Fat bounds are widened by 2, with the minimum clamped at 0. For
                            // example, fat 18.3–24.1 gives 16.3–26.1 before CalcUtils.toFloat.
                            if (maxFat > 0) {
                                bean.setMaxFatValue(CalcUtils.toFloat(maxFat + 2, 1));
                            }
                            if (minFat > 0) {
                                if (minFat - 2 > 0) {
                                    bean.setMinFatValue(CalcUtils.toFloat(minFat - 2, 1));
                                } else {
                                    bean.setMinFatValue(0);
                                }
                            }
                            // Weight bounds are widened by 2.5, with the minimum clamped at 0. For
                            // example, 60.0–63.4 gives 57.5–65.9 before CalcUtils.toFloat.
                            if (maxWeight > 0) {
                                bean.setMaxWeightValue(CalcUtils.toFloat(maxWeight + 2.5f, 1));
                            }
                            if (minWeight > 0) {
                                if (minWeight - 2.5f > 0) {
                                    bean.setMinWeihtValue(CalcUtils.toFloat(minWeight - 2.5f, 1));
                                } else {
                                    bean.setMinWeihtValue(CalcUtils.toFloat(0, 1));
                                }
                            }

                            bean.setItemData(bottomItems);
                        }

                        return bean;
                    }
                })
                .doOnNext(new Consumer<ReportDataBean>() {
                    // Still on the io thread. It turns each day item into chart points scaled
                    // between the padded bounds from map.
                    @Override
                    public void accept(ReportDataBean dataBean) throws Exception {

                        // The user's unit is read here so point labels use the unit that is
                        // current when the chart is built.
                        UserBase user = UserManager.getInstance().getCurrentUser();

                        List<ReportBottomItemBean> itemData = dataBean.getItemData();
                        List<ReportValueBean> fatData = new ArrayList<>();
                        List<ReportValueBean> weightData = new ArrayList<>();
                        float maxWeightValue = dataBean.getMaxWeightValue();
                        float minWeightValue = dataBean.getMinWeihtValue();
                        float maxFatValue = dataBean.getMaxFatValue();
                        float minFatValue = dataBean.getMinFatValue();

                        // 获取图表数据
                        float previousFat = 0;
                        int count = itemData.size();
                        for (int i = 0; i < count; i++) {
                            ReportBottomItemBean item = itemData.get(i);
                            float lastWeight = item.getLastWeight();
                            // Neighbour weights let the view draw connecting segments; a missing
                            // neighbour at either end is 0.
                            float upWeight = i == 0 ? 0 : itemData.get(i - 1).getLastWeight();
                            float nextWeight = i == count - 1 ? 0 : itemData.get(i + 1).getLastWeight();

                            float lastFat = CalcUtils.toFloat(item.getLastFat(), 1);
                            ReportValueBean weightPoint = new ReportValueBean();
                            // ReportLayout.getYByValue maps a value into the chart's range using
                            // the padded min and max.
                            weightPoint.setValue(ReportLayout.getYByValue(lastWeight, minWeightValue, maxWeightValue));
                            weightPoint.setDate(item.getDate().getTime());
                            weightPoint.setUpValue(ReportLayout.getYByValue(upWeight, minWeightValue, maxWeightValue));
                            weightPoint.setNextValue(ReportLayout.getYByValue(nextWeight, minWeightValue, maxWeightValue));
                            weightPoint.setValueText(CalcUtils.showWeightByUnitFloat(EnumWeightUnit.get(user.getUnit()), lastWeight, 1) + "");
                            weightPoint.setSelectValueText(CalcUtils.showWeightByUnitFloat(EnumWeightUnit.get(user.getUnit()), lastWeight, 1) + " " + EnumWeightUnit.get(user.getUnit()).getName());
                            weightData.add(weightPoint);

                            // 脂肪率值为0的点忽略不计
                            if (lastFat > 0) {
                                // The next fat point is the next day that has fat, found by
                                // findFirstFatValue, so lines bridge fat-less days. The last day
                                // gets 0.
                                float nextFat = i == count - 1 ? 0 : findFirstFatValue(i + 1, itemData);
                                ReportValueBean fatPoint = new ReportValueBean();
                                fatPoint.setValue(ReportLayout.getYByValue(lastFat, minFatValue, maxFatValue));
                                fatPoint.setDate(item.getDate().getTime());
                                // previousFat is the last fat point actually added, not the
                                // previous day, so zero days are bridged backwards as well.
                                fatPoint.setUpValue(ReportLayout.getYByValue(previousFat, minFatValue, maxFatValue));
                                fatPoint.setNextValue(ReportLayout.getYByValue(nextFat, minFatValue, maxFatValue));
                                fatPoint.setValueText(lastFat + "%");
                                fatPoint.setSelectValueText(lastFat + "%");
                                fatData.add(fatPoint);

                                previousFat = lastFat;
                            }
                        }
                        // weightData has one point per itemData entry in the same order, which
                        // findItemByDate relies on; fatData may be shorter.
                        dataBean.setFatData(fatData);
                        dataBean.setWeightData(weightData);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
