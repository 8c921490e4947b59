/*
 * Deletes a family member on the server through ChildApi and reports the outcome to a
 * DelUserListener. delFamilyMember builds an anonymous observer that captures the user and
 * listener, then sends the user's id with the request on the io scheduler and callbacks on the
 * main thread. Success needs both a 2xx response and result code 0, and then the same UserBase
 * that was passed in is handed back to the listener.
 */
package com.dormetia.odm.kissfit.ui.contract.impl;

import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.network.ResultEntity;
import com.dormetia.odm.kissfit.logic.network.api.ChildApi;
import com.dormetia.odm.kissfit.ui.contract.FamilyPresenter;
import com.dormetia.odm.kissfit.ui.main.model.callback.DelUserListener;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class DelFamilyMemberPresenterImpl implements FamilyPresenter {
    /**
     * The log tag is the class's full name with a fixed prefix, shared by every log call in this
     * class.
     */
    private static final String TAG = ("TrueLies" + DelFamilyMemberPresenterImpl.class.getName());

    @Override
    public void delFamilyMember(final UserBase user, final DelUserListener listener) {
        // user and listener are final so the anonymous observer can capture them; a new observer
        // is made for each call.
        DisposableObserver<Response<ResultEntity>> mChildrenNewData =
                new DisposableObserver<Response<ResultEntity>>() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures land here and report -1, after logging the
                        // message when there is one.
                        AppLogger.debug(TAG, "onError");
                        if (e != null) {
                            AppLogger.debug(TAG, e.getMessage());
                        }
                        if (null != listener) {
                            listener.onError(-1);
                        }
                    }

                    @Override
                    public void onNext(Response<ResultEntity> resultEntityResponse) {
                        AppLogger.debug(TAG, "onNext");
                        if (resultEntityResponse.isSuccessful()) {
                            ResultEntity resultEntity = resultEntityResponse.body();
                            // A 2xx response with a nonzero result code is logged as onNext but
                            // calls neither listener method.
                            if (resultEntity.getResult()
                                    .getCode() == 0) {
                                if (null != listener) {
                                    listener.onSuccess(user);
                                }
                            }
                        } else {
                            if (null != listener) {
                                listener.onError(-1);
                            }
                        }
                    }
                };
        RetrofitClient.getInstance()
                .createService(ChildApi.class)
                .delChild(String.valueOf(user.getUserId()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(mChildrenNewData);
    }

}
