/*
 * Registers a new account through UserApi and then sends the profile details that complete it.
 * register stores the email and sends email, password, country and time zone; on success it saves
 * the email to AccountPrefs and passes the response data to the RegisterCallback.
 * registerUnfinishedInfo stores the UserBase and posts its name and numeric fields; on result code
 * 0 it updates the local user row and reports success. Both requests run on the io scheduler with
 * callbacks on the main thread, and errors map to -1 for transport failures, -2 for non-2xx or
 * missing data, or else the server's code.
 */
package com.dormetia.odm.kissfit.ui.contract.impl;

import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.common.util.CommonUtil;
import com.dormetia.odm.kissfit.data.AccountPrefs;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.network.ResultEntity;
import com.dormetia.odm.kissfit.logic.network.api.UserApi;
import com.dormetia.odm.kissfit.ui.contract.RegisterPresenter;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.dormetia.odm.kissfit.ui.main.model.callback.RegisterCallback;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.util.TimeZone;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class RegisterPresenterImpl implements RegisterPresenter {
    private static final String TAG = ("TrueLies" + RegisterPresenterImpl.class.getName());
    /**
     * The profile from the latest registerUnfinishedInfo call, read back when its response
     * arrives; a second call before that response overwrites it.
     */
    private UserBase user = null;
    /**
     * The email from the latest register call, kept so the subscriber can save it after success.
     */
    private String email = null;

    private class RegisterSubscriber extends DisposableObserver<Response<ResultEntity>> {
        private RegisterCallback callback = null;

        public RegisterSubscriber(RegisterCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete() {
            AppLogger.debug(RegisterPresenterImpl.TAG, "onComplete");
        }

        @Override
        public void onError(Throwable t) {
            AppLogger.debug(RegisterPresenterImpl.TAG, "onError");
            if (t != null) {
                AppLogger.debug(RegisterPresenterImpl.TAG, t.getMessage());
            }
            if (this.callback != null) {
                this.callback.onError(-1);
            }
        }

        @Override
        public void onNext(Response<ResultEntity> resultEntityResponse) {
            AppLogger.debug(RegisterPresenterImpl.TAG, "onNext");
            if (resultEntityResponse.isSuccessful()) {
                ResultEntity entity = resultEntityResponse.body();
                ResultEntity.ResultStatus status = entity.getResult();
                if (status.getCode() == 0) {
                    Object data = entity.getData();
                    if (data != null) {
                        AppLogger.debug(RegisterPresenterImpl.TAG, entity.getData().toString());
                        if (this.callback != null) {
                            // The email is saved only when a callback is present, because this
                            // line sits inside the null check.
                            AccountPrefs.saveLandedOnEmail(RegisterPresenterImpl.this.email);
                            this.callback.onSuccess(entity.getData().toString());
                        }
                    } else if (this.callback != null) {
                        this.callback.onError(-2);
                    }
                } else if (this.callback != null) {
                    // A nonzero server code is forwarded unchanged.
                    this.callback.onError(status.getCode());
                }
            } else if (this.callback != null) {
                this.callback.onError(-2);
            }
        }
    }

    private class RegisterUnfinishedSubscriber extends DisposableObserver<Response<ResultEntity>> {
        private RegisterCallback callback = null;

        public RegisterUnfinishedSubscriber(RegisterCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable t) {
            AppLogger.debug(RegisterPresenterImpl.TAG, "onError");
            if (t != null) {
                AppLogger.debug(RegisterPresenterImpl.TAG, t.getMessage());
            }
            if (this.callback != null) {
                this.callback.onError(-1);
            }
        }

        @Override
        public void onNext(Response<ResultEntity> resultEntityResponse) {
            if (resultEntityResponse.isSuccessful()) {
                // Only the result status is read; this endpoint's data payload is ignored.
                ResultEntity.ResultStatus status = resultEntityResponse.body().getResult();
                if (status.getCode() == 0) {
                    if (this.callback != null) {
                        // The local row is updated from the stored field before onSuccess, and
                        // only when a callback is set; the callback receives the code as the
                        // string "0".
                        new UserQuery().update(RegisterPresenterImpl.this.user);
                        this.callback.onSuccess(String.valueOf(status.getCode()));
                    }
                } else if (this.callback != null) {
                    this.callback.onError(status.getCode());
                }
            } else if (this.callback != null) {
                this.callback.onError(-2);
            }
        }
    }

    private UserApi getRegisterService() {
        return RetrofitClient.getInstance().createService(UserApi.class);
    }

    /**
     * Time zone example: a device at UTC+8 has a raw offset of 28800000 ms, so "28800" is sent;
     * the raw offset leaves out daylight saving.
     */
    @Override
    public void register(String email, String password, RegisterCallback mRegisterCallback) {
        this.email = email;
        RegisterSubscriber mRegisterSubscriber = new RegisterSubscriber(mRegisterCallback);
        // time zone is sent as the raw UTC offset in seconds
        getRegisterService().register(email, password, CommonUtil.getCountry(), "" + TimeZone.getDefault().getRawOffset() / 1000).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(mRegisterSubscriber);
    }

    @Override
    public void registerUnfinishedInfo(UserBase userBase, RegisterCallback mRegisterUnfinishedCallback) {
        // This must be set before subscribing, because the subscriber reads the field when the
        // response arrives.
        this.user = userBase;
        RegisterUnfinishedSubscriber mRegisterUnfinishedSubscriber = new RegisterUnfinishedSubscriber(mRegisterUnfinishedCallback);
        // Height, birthday, height unit, unit and sex are each sent as their String.valueOf text.
        getRegisterService().registerUnfinished(userBase.getRealName(), String.valueOf(userBase.getHeight()), String.valueOf(userBase.getBirthday()), String.valueOf(userBase.getHeightUnit()), String.valueOf(userBase.getUnit()), String.valueOf(userBase.getSex())).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(mRegisterUnfinishedSubscriber);
    }
}
