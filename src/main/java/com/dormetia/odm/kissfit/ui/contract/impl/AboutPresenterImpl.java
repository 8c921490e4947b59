/*
 * Fetches contact details from the app-info service and hands them to an AboutCallback.
 * getAboutKissFitInfo wraps the callback in an AboutSubscriber, gets an AppInfoApi from the shared
 * Retrofit client and subscribes, so the request runs on the io scheduler and results arrive on
 * the Android main thread. A 2xx response with result code 0 becomes a ContactInfoBean; a
 * transport failure or non-2xx response reports -1.
 */
package com.dormetia.odm.kissfit.ui.contract.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.logic.bean.ContactInfoBean;
import com.dormetia.odm.kissfit.logic.network.ResultEntity;
import com.dormetia.odm.kissfit.logic.network.api.AppInfoApi;
import com.dormetia.odm.kissfit.ui.contract.AboutPresenter;
import com.dormetia.odm.kissfit.ui.main.model.callback.AboutCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class AboutPresenterImpl implements AboutPresenter {
    /**
     * Each request gets its own subscriber, so the callback it holds belongs to that one call; a
     * null callback makes every branch silent.
     */
    private class AboutSubscriber extends DisposableObserver<Response<ResultEntity>> {
        private AboutCallback callback = null;

        public AboutSubscriber(AboutCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable t) {
            if (this.callback != null) {
                this.callback.onAboutKissFitError(-1);
            }
        }

        @Override
        public void onNext(Response<ResultEntity> resultEntityResponse) {
            if (resultEntityResponse.isSuccessful()) {
                ResultEntity resultEntity = resultEntityResponse.body();
                // A 2xx response with a nonzero result code calls neither callback method.
                if (resultEntity.getResult().getCode() == 0) {
                    // The data payload is reparsed from its string form, so it must serialize to a
                    // JSON object; each of the four lookups below yields null when its key is
                    // absent.
                    JSONObject contactsObj = JSON.parseObject(resultEntity.getData().toString());
                    ContactInfoBean contactInfoBean = new ContactInfoBean();
                    contactInfoBean.setCorporation(contactsObj.getString("Contact"));
                    contactInfoBean.setDescription(contactsObj.getString("Cooperation:"));
                    contactInfoBean.setName(contactsObj.getString("Feedback:"));
                    contactInfoBean.setTelNo(contactsObj.getString("Website:"));
                    if (this.callback != null) {
                        this.callback.aboutKissFitInfo(contactInfoBean);
                    }
                }
            } else if (this.callback != null) {
                this.callback.onAboutKissFitError(-1);
            }
        }
    }

    @Override
    public void getAboutKissFitInfo(AboutCallback mAboutCallback) {
        AboutSubscriber mAboutSubscriber = new AboutSubscriber(mAboutCallback);
        // subscribeOn picks where the request executes and observeOn where onNext and onError run,
        // so the callback may touch views; the order of the two calls in the chain does not change
        // this.
        getAboutService().aboutKissFitInfo().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(mAboutSubscriber);
    }

    private AppInfoApi getAboutService() {
        // The presenter keeps no reference to the service; each call asks the client for one.
        return RetrofitClient.getInstance().createService(AppInfoApi.class);
    }
}
