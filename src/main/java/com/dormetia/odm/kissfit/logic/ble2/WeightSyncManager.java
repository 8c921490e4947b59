/*
 * Keeps weight records and daily chart entries in step between the local database and the scale
 * server, using Retrofit and RxJava. saveWeight uploads a batch of records. When the result code
 * is zero, it flags those records as synced and writes them back. uploadLocalWeight feeds it
 * records from a local query. The two ToLocal methods fetch rows changed since a sync time kept in
 * AccountPrefs, store the new sync time, write rows newer than the latest local one on an IO
 * thread, and report the received row count over EventBus on the main thread. In those two
 * methods, failures reach empty onError handlers.
 */
package com.dormetia.odm.kissfit.logic.ble2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.common.EventMessages;
import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.common.log.AppLogger;
import com.dormetia.odm.kissfit.common.util.CommonUtil;
import com.dormetia.odm.kissfit.data.AccountPrefs;
import com.dormetia.odm.kissfit.data.ScaleBindQuery;
import com.dormetia.odm.kissfit.data.WeightRecordQuery;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightChart;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightInfo;
import com.dormetia.odm.kissfit.logic.network.ResultEntity;
import com.dormetia.odm.kissfit.logic.network.api.ScaleApi;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class WeightSyncManager {

    /**
     * Built once per instance from the shared RetrofitClient, and every call in this class goes
     * through it.
     */
    private ScaleApi scaleApi;

    public WeightSyncManager() {
        initService();
    }

    private void initService() {
        scaleApi = RetrofitClient.getInstance().createService(ScaleApi.class);
    }

    /**
     * Null or empty input returns before any request is made. The request body is a JSON array
     * with one object per record, sent together with the country code from CommonUtil.
     */
    public void saveWeight(ArrayList<WeightInfo> weights, final boolean local) {
        if (weights == null) return;

        if (weights.size() == 0) return;
        AppLogger.debug("jordan","saveWeight:" + weights.size() );
        final ArrayList<WeightInfo> finalWeights = weights;
        io.reactivex.observers.DisposableObserver subscriber = new io.reactivex.observers.DisposableObserver<Response<ResultEntity>>() {
            @Override
            public void onNext(Response<ResultEntity> resultEntityResponse) {
                if (resultEntityResponse.isSuccessful() && resultEntityResponse.body() != null) {
                    if (resultEntityResponse.body().getResult().getCode() == 0) {
                        AppLogger.debug("jordan","上传成功咯！更改标志位....");
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.debug("jordan","Throwable Throwable Throwable！" );
            }

            @Override
            public void onComplete() {
                AppLogger.debug("jordan","上传成功咯 onComplete onComplete！");
            }
        };

        JSONArray array = new JSONArray();
        for (WeightInfo weight : weights  ) {
            // Each record's upload form is serialized and parsed back into a JSONObject so it can
            // be added to the fastjson array.
            JSONObject object = JSON.parseObject(JSON.toJSON(weight.getUploadWeightinfo(true)).toString());
            array.add(object);
        }

        AppLogger.debug("jordan","saveWeight jsonarray:" + array.toString() + "      " + array.toJSONString());

        // The request runs on an IO thread. Because observeOn comes before doOnNext, the flagging
        // and database update below run on the main thread, ahead of the subscriber's onNext.
        scaleApi.save(array.toJSONString(),CommonUtil.getCountry() )
                .observeOn(AndroidSchedulers.mainThread()) //可以根据需要使用其他schedule
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<Response<ResultEntity>>() {
                    @Override
                    public void accept(Response<ResultEntity> responseBodyResponse) {

                        // Only a zero result code marks the batch. The same WeightInfo objects
                        // that were uploaded get syncCloud set and are saved in one update call,
                        // so a non-zero code leaves them unflagged.
                        if (responseBodyResponse.body().getResult().getCode() == 0) {
                            for (WeightInfo weightInfo : finalWeights){
                                weightInfo.setSyncCloud(true);
                                AppLogger.debug("jordan","accept  accept ！更改标志位....");
                            }
                            new ScaleBindQuery(MainApplication.mContext).update(finalWeights , WeightInfo.class);
                        }
                    }
                }).subscribe(subscriber);
    }

    /**
     * Starts both downloads at once; they run independently, so neither their completion order nor
     * the order of their events is fixed.
     */
    public void syncAll(){
        syncWeightInfoToLocal();
        syncWeightChartToLocal();
    }

    public void syncWeightChartToLocal () {

        io.reactivex.observers.DisposableObserver subscriber = new io.reactivex.observers.DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer count) {

                EventBus.getDefault().post(new EventMessages.LoginEvent());

            }
            @Override
            public void onError(Throwable e) {

            }
            @Override
            public void onComplete() {
            }
        };

        // Only rows changed after this stored time are requested, and the time is sent as its
        // decimal string.
        long syncTime =AccountPrefs.getWeightChartSyncTime() ;
        scaleApi.getWeightCahrts(syncTime+"")
        .subscribeOn(Schedulers.io())
        .map(new Function<Response<ResultEntity>, Integer>() {
            // Runs on the IO thread because it sits between subscribeOn and observeOn. It returns
            // the number of rows the server sent, not the number written, and 0 when the response
            // fails or has no rows key. Even a 0 reaches onNext, so LoginEvent is also posted
            // after a failed HTTP response.
            @Override
            public Integer apply(Response<ResultEntity> resultEntityResponse) {
                int weightChartCounts = 0;
                if (resultEntityResponse.isSuccessful() && resultEntityResponse.body() != null) {
                    AppLogger.debug("jordan","resultEntityResponse success.....");
                    String jsonStr = "" + resultEntityResponse.body().getData();
                    AppLogger.debug("jordan","resultEntityResponse success.....");

                    JSONObject jsonObject = JSON.parseObject(jsonStr);
                    if (jsonObject != null && jsonObject.containsKey("rows")) {

                        List<WeightChart> weightCharts = JSON.parseArray(jsonObject.getString("rows"), WeightChart.class);
                        // The new sync time is stored before any row is written. If a database
                        // write below throws, the exception goes to the empty onError and the next
                        // sync still starts after these rows.
                        AccountPrefs.saveWeightChartSyncTime(jsonObject.getLongValue("syncTime")) ;

                        long latestTime = 0;
                        // Latest local chart of the current user. With none, latestTime stays 0
                        // and every row with a positive dateNum is inserted.
                        WeightChart wc = new ScaleBindQuery(MainApplication.mContext, 2, new Object[]{UserManager.getInstance().getCurrentUId()}).queryLast(WeightChart.class);
                        if (wc != null) {
                            latestTime = wc.getDateNum();
                        }

                        weightChartCounts = weightCharts.size();
                        // newer days are inserted, the latest local day is overwritten
                        for (int i = 0; i < weightChartCounts; i++) {
                            WeightChart w = weightCharts.get(i);
                            // Example: the local latest dateNum is 7 and the server rows are 6, 7
                            // and 8. Row 6 is skipped, row 7 takes the local id and updates that
                            // entry, and row 8 is created.
                            if (w.getDateNum() > latestTime) {
                                new ScaleBindQuery(MainApplication.mContext).create(w);
                            } else if (w.getDateNum() == latestTime && null!= wc){
                                w.setId(wc.getId());
                                new ScaleBindQuery(MainApplication.mContext).update(w);
                            }
                        }
                    }
                }else{
                    AppLogger.debug("jordan","resultEntityResponse error:" + resultEntityResponse.code() );
                }
                return weightChartCounts;
            }
        })
        .observeOn(AndroidSchedulers.mainThread())    //在主线程中处理
        .subscribe(subscriber);



    }

    /**
     * Same flow as the chart sync but for single measurements, with its own stored sync time; the
     * count goes out as ChangeCountEvent.
     */
    public void syncWeightInfoToLocal () {
        io.reactivex.observers.DisposableObserver subscriber = new io.reactivex.observers.DisposableObserver<Integer>() {
            @Override
            public void onNext(Integer count) {
                EventBus.getDefault().post(new EventMessages.ChangeCountEvent(count));
            }
            @Override
            public void onError(Throwable e) {
            }
            @Override
            public void onComplete() {
            }
        };
        long syncTime =AccountPrefs.getWeightInfoSyncTime() ;
        //From Remote
        scaleApi.getWeightInfos(syncTime+"")
        .subscribeOn(Schedulers.io())
        .map(new Function<Response<ResultEntity>, Integer>() {
            @Override
            public Integer apply(Response<ResultEntity> resultEntityResponse) {
                int weightInfoCounts = 0;
                if (resultEntityResponse.isSuccessful() && resultEntityResponse.body() != null) {
                    AppLogger.debug("jordan","syncWeightInfoWoLocal resultEntityResponse success.....");
                    String jsonStr = "" + resultEntityResponse.body().getData();
                    JSONObject jsonObject = JSON.parseObject(jsonStr);
                    if (jsonObject != null && jsonObject.containsKey("rows")) {
                        List<WeightInfo> weightInfos = JSON.parseArray(jsonObject.getString("rows"), WeightInfo.class);
                        AccountPrefs.saveWeightInfoSyncTime(jsonObject.getLongValue("syncTime")) ;
                        long latestTime = 0;
                        // Latest local record of the current user, found by query type 1. With
                        // none, latestTime is 0.
                        WeightInfo wi = new WeightRecordQuery(MainApplication.mContext, 1, new Object[]{UserManager.getInstance().getCurrentUId()}).queryLast(WeightInfo.class);
                        if (wi != null) {
                            latestTime = wi.getTimeStamp();
                        }

                        weightInfoCounts = weightInfos.size();
                        for (int i = 0; i < weightInfoCounts; i++) {
                            WeightInfo w = weightInfos.get(i);
                            if (w != null) {
                                // Records are only inserted, never updated. A timestamp equal to
                                // or older than the latest local one is dropped, and null entries
                                // are skipped but still counted. Example: with a local latest of
                                // 100 and server rows 90, 100 and 110, only 110 is stored and 3 is
                                // reported.
                                if (w.getTimeStamp() > latestTime) {
                                    new WeightRecordQuery(MainApplication.mContext).create(w);
                                }
                            }
                        }
                    }
                }else{
                    AppLogger.debug("jordan","syncWeightInfoWoLocal error :" + resultEntityResponse.code() );
                }
                return weightInfoCounts;
            }
        })
        .observeOn(AndroidSchedulers.mainThread())    //在主线程中处理
        .subscribe(subscriber);

    }

    /**
     * Loads the current user's records through query type 5 and uploads them as one batch; an
     * empty result stops inside saveWeight.
     */
    public void uploadLocalWeight(){
        int userId = UserManager.getInstance().getCurrentUser().getUserId();

        ArrayList<WeightInfo> localWeightInfos = (ArrayList<WeightInfo>) new WeightRecordQuery(MainApplication.mContext ,  5 , new Object[]{userId}).query(WeightInfo.class);
        if ( localWeightInfos != null ) {
            AppLogger.debug("jordan","本地数据上传......");
            saveWeight(localWeightInfos, false);
        }
    }

}
