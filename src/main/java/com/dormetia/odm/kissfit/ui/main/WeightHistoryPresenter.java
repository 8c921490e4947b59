/*
 * Builds and edits the weight history list for the current user. onCreate loads that user's weight
 * records from the local database asynchronously. loadItems turns them into one flat list that
 * mixes date header rows (view type 1) with weight rows (view type 2), and hands that list to a
 * new adapter. deleteItem first deletes a weight on the server. Only when the server reports
 * success does it remove the local record, adjust the stored day chart, drop the row (and its
 * header, if it was the day's only row) from the list, and post a FirstWeightEvent. The items list
 * is shared with the adapter, so every removal is followed by a matching notify call.
 */
package com.dormetia.odm.kissfit.ui.main;

import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.common.EventMessages.FirstWeightEvent;
import com.dormetia.odm.kissfit.data.ScaleBindQuery;
import com.dormetia.odm.kissfit.data.WeightRecordQuery;
import com.dormetia.odm.kissfit.db.ResultListener;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.ReportListItemBean;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightChart;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightInfo;
import com.dormetia.odm.kissfit.logic.network.ResultEntity;
import com.dormetia.odm.kissfit.logic.network.api.ScaleApi;
import com.dormetia.odm.kissfit.ui.history.HistoryAdapter;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.view.WeightHistoryView;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;

import com.dormetia.odm.kissfit.common.DateUtils;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class WeightHistoryPresenter extends BasePresenter<WeightHistoryView> {

    private WeightHistoryView view;
    private List<ReportListItemBean> items;
    /**
     * Null until loadItems receives at least one record.
     */
    private HistoryAdapter adapter;
    private ScaleApi weightService;

    public WeightHistoryPresenter(WeightHistoryView view) {
        super(view);
        this.items = new ArrayList<>();
        this.view = view;

        weightService = RetrofitClient.getInstance().createService(ScaleApi.class);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadWeightData();
    }

    /**
     * Walks the records from last to first and adds a header before the first row of each new day.
     * For example, records [A 08:00, A 20:00, B 09:00] give header B, B 09:00, header A, A 20:00,
     * A 08:00. The first visited record always gets a header, so the starting value of lastCal
     * never decides anything.
     */
    private void loadItems(List<WeightInfo> list){
        int count = list.size();
        if (count > 0){

            Calendar lastCal = Calendar.getInstance();
            lastCal.setTimeInMillis(list.get(0).getTimeStamp() * 1000L);

            Calendar cal = Calendar.getInstance();
            for (int i = count-1; i >= 0;i--){
                WeightInfo info = list.get(i);
                // Timestamps are in seconds; the long literal keeps the conversion to milliseconds
                // in long arithmetic.
                cal.setTimeInMillis(info.getTimeStamp()*1000L);
                if (i == count-1 || !org.apache.commons.lang.time.DateUtils.isSameDay(lastCal,cal)){
                    ReportListItemBean item = new ReportListItemBean();
                    item.setViewType(1);
                    item.setDate(cal.getTimeInMillis());
                    item.setTitle(DateUtils.getListItemDate(getContext(),cal.getTime()));
                    items.add(item);
                }
                ReportListItemBean item = new ReportListItemBean();
                item.setViewType(2);
                item.setWeight(info.getWeight());
                // The record's timestamp doubles as the row id. deleteItem later sends this id to
                // the server and uses it to find the local record.
                item.setId(info.getTimeStamp());
                item.setDate(cal.getTimeInMillis());
                items.add(item);

                // lastCal follows the record just visited, so the next pass can tell whether the
                // day changed.
                lastCal.setTimeInMillis(cal.getTimeInMillis());
            }

            // Rows are appended to whatever items already holds. An empty result never reaches
            // this point, so the adapter stays unset.
            adapter = new HistoryAdapter(view.getContent(),items);
            view.setAdapter(adapter);
        }
    }

    private void loadWeightData(){

        UserBase user = UserManager.getInstance().getCurrentUser();

        // Query type 2 is given the current user's id, and the result arrives through the
        // listener. A null result leaves the list empty.
        WeightRecordQuery queryDb = new WeightRecordQuery(getContext(), 2, new Object[]{user.getUserId()});
        queryDb.asyncQueryAll(WeightInfo.class, new ResultListener() {
            @Override
            public void onResult(Object obj) {
                if (obj != null){
                    List<WeightInfo> list = (List<WeightInfo>)obj;
                    loadItems(list);
                }
            }
        });

    }

    /**
     * Header rows cannot be deleted. The server delete is sent first, and the local data and the
     * list change only when it succeeds; an error or a failed reply leaves everything as it was.
     */
    public void deleteItem(final int position){
        final ReportListItemBean item = items.get(position);

        if (item.getViewType() == 1)return;

        DisposableObserver<Boolean> observer = new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean){
                    // Rows removed since the tap move this one, so its place is looked up again.
                    int position = items.indexOf(item);
                    // the only record of its day: the date header goes with it
                    boolean isFirstWeight = false;
                    // With items [header B, B 09:00, header A, A 20:00, A 08:00], deleting
                    // position 1 finds a header on both sides, so isFirstWeight becomes true.
                    // Deleting position 3 finds a header above but a weight row below, so it stays
                    // false.
                    if (position > 0 && items.get(position-1).getViewType() == 1){
                        final int itemCount = items.size();
                        if (position >= itemCount -1 || items.get(position+1).getViewType()==1){
                            isFirstWeight  = true;
                        }
                    }

                    // Query type 6 takes the user id and the row id. When it finds no local
                    // record, neither the database nor the list is changed.
                    WeightRecordQuery queryLastDb = new WeightRecordQuery(getContext(), 6,
                            new Object[]{UserManager.getInstance().getCurrentUId(), item.getId()});
                    WeightInfo info = queryLastDb.queryLast(WeightInfo.class);
                    if (info != null){
                        WeightRecordQuery deleteDb = new WeightRecordQuery(getContext());
                        deleteDb.delete(info);

                        int date = DateUtils.getDateNum(new Date(info.getTimeStamp()*1000L));
                        // The deleted record was the day's only one, so the day's chart entry is
                        // simply removed.
                        if (isFirstWeight){
                            ScaleBindQuery deleteChartDb = new ScaleBindQuery(getContext(), 5,
                                    new Object[]{UserManager.getInstance().getCurrentUId(), date});
                            deleteChartDb.delete(WeightChart.class);
                        }else {
                            // The deleted record was the first row under its header but others
                            // remain. The day's chart is dropped and rebuilt from the record that
                            // query type 3 returns for this time, if there is one. A record
                            // further down in the day leaves the chart untouched.
                            if (position>0 && items.get(position-1).getViewType() == 1) {
                                ScaleBindQuery deleteChartDb = new ScaleBindQuery(getContext(), 5,
                                        new Object[]{UserManager.getInstance().getCurrentUId(), date});
                                deleteChartDb.delete(WeightChart.class);

                                WeightRecordQuery dbManager = new WeightRecordQuery(getContext(), 3,
                                        new Object[]{UserManager.getInstance().getCurrentUId(), info.getTimeStamp(), 0});
                                WeightInfo weightInfo = dbManager.queryLast(WeightInfo.class);
                                if (weightInfo != null){
                                    ScaleBindQuery chartManager = new ScaleBindQuery(getContext());
                                    chartManager.create(weightInfo.entityToWeightChart());
                                }

                            }
                        }

                        if (isFirstWeight){
                            //移除！
                            items.remove(position);
                            // The weight row is removed first, so the header at position-1 keeps
                            // its index for this second removal. The adapter is then told about
                            // both rows at once.
                            items.remove(position-1);
                            adapter.notifyItemRangeRemoved(position-1,2);
                        }else{
                            items.remove(position);
                            adapter.notifyItemRemoved(position);
                        }



                        // The flag is true only when the deleted row sat at index 1, directly
                        // under the top header, which makes it the first weight row of the list.
                        EventBus.getDefault().post(new FirstWeightEvent(position == 1 ? true:false));
                    }

                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        };
        // The id is the record timestamp set in loadItems. Because observeOn comes before map, the
        // map and its toast run on the main thread.
        weightService.delete(item.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Response<ResultEntity>, Boolean>() {
                    @Override
                    public Boolean apply(Response<ResultEntity> response) {

                        boolean isFailure = true;
                        if(response.isSuccessful()) {
                            if(response.body().getResult() != null && response.body().getResult().getCode() == 0) {
                                isFailure = false;
                            }
                        }

                        // A server-side failure toasts the server's own message; an HTTP error
                        // with no body shows nothing.
                        if(isFailure && response.body() != null && response.body().getResult() != null) {
                            ToastUtil.showToast(response.body().getResult().getMsg());
                        }
                        return !isFailure;
                    }
                })
                .subscribe(observer);
        // Added to the presenter's disposables so it can be disposed together with them.
        disposables.add(observer);
    }
}
