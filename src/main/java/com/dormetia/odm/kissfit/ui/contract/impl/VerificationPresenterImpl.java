/*
 * Wraps three PasswordApi requests: one that takes only an email, one that checks an email and
 * code, and one that sends email, code and a new password. Each public method builds its own
 * subscriber around the PasswordCallback and runs the request on the io scheduler with delivery on
 * the main thread. The presenter keeps no state between calls. All three subscribers map results
 * the same way: code 0 is success, a nonzero server code is forwarded, and both transport failures
 * and non-2xx responses report -2.
 */
package com.dormetia.odm.kissfit.ui.contract.impl;

import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.logic.network.ResultEntity;
import com.dormetia.odm.kissfit.logic.network.api.PasswordApi;
import com.dormetia.odm.kissfit.ui.contract.PasswordPresenter;
import com.dormetia.odm.kissfit.ui.main.model.callback.PasswordCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class VerificationPresenterImpl implements PasswordPresenter {
    /**
     * Success calls onSuccess, the same method UpdatePwdSubscriber uses, so a callback shared by
     * both requests cannot tell from the method alone which one finished.
     */
    private class CheckCodeSubscriber extends DisposableObserver<Response<ResultEntity>> {
        private PasswordCallback callback = null;

        public CheckCodeSubscriber(PasswordCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable t) {
            // Transport failures report -2 here too, so the only local error value this class
            // produces is -2.
            if (this.callback != null) {
                this.callback.onError(-2);
            }
        }

        @Override
        public void onNext(Response<ResultEntity> resultEntityResponse) {
            if (resultEntityResponse.isSuccessful()) {
                ResultEntity.ResultStatus status = resultEntityResponse.body().getResult();
                if (status.getCode() == 0) {
                    if (this.callback != null) {
                        this.callback.onSuccess();
                    }
                } else if (this.callback != null) {
                    // Nonzero server codes pass through as they are.
                    this.callback.onError(status.getCode());
                }
            } else if (this.callback != null) {
                this.callback.onError(-2);
            }
        }
    }

    /**
     * Maps results exactly as CheckCodeSubscriber does.
     */
    private class UpdatePwdSubscriber extends DisposableObserver<Response<ResultEntity>> {
        private PasswordCallback callback = null;

        public UpdatePwdSubscriber(PasswordCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable t) {
            if (this.callback != null) {
                this.callback.onError(-2);
            }
        }

        @Override
        public void onNext(Response<ResultEntity> resultEntityResponse) {
            if (resultEntityResponse.isSuccessful()) {
                ResultEntity.ResultStatus status = resultEntityResponse.body().getResult();
                if (status.getCode() == 0) {
                    if (this.callback != null) {
                        this.callback.onSuccess();
                    }
                } else if (this.callback != null) {
                    this.callback.onError(status.getCode());
                }
            } else if (this.callback != null) {
                this.callback.onError(-2);
            }
        }
    }

    /**
     * Differs from the other two subscribers only in calling onVerifyCodeSuccess on success, which
     * lets a shared callback tell this request apart.
     */
    private class VerifyCodeEmailSubscriber extends DisposableObserver<Response<ResultEntity>> {
        private PasswordCallback callback = null;

        public VerifyCodeEmailSubscriber(PasswordCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable t) {
            if (this.callback != null) {
                this.callback.onError(-2);
            }
        }

        @Override
        public void onNext(Response<ResultEntity> resultEntityResponse) {
            if (resultEntityResponse.isSuccessful()) {
                ResultEntity.ResultStatus status = resultEntityResponse.body().getResult();
                if (status.getCode() == 0) {
                    if (this.callback != null) {
                        this.callback.onVerifyCodeSuccess();
                    }
                } else if (this.callback != null) {
                    this.callback.onError(status.getCode());
                }
            } else if (this.callback != null) {
                this.callback.onError(-2);
            }
        }
    }

    private PasswordApi getVerificationService() {
        return RetrofitClient.getInstance().createService(PasswordApi.class);
    }

    @Override
    public void checkVerificationCode(String email, String vcode, PasswordCallback mCheckCodeCallback) {
        CheckCodeSubscriber mCheckCodeSubscriber = new CheckCodeSubscriber(mCheckCodeCallback);
        getVerificationService().checkVerificationCode(email, vcode).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(mCheckCodeSubscriber);
    }

    @Override
    public void updatePwd(String email, String vcode, String newPwd, PasswordCallback mUpdatePwdCallback) {
        UpdatePwdSubscriber mUpdatePwdSubscriber = new UpdatePwdSubscriber(mUpdatePwdCallback);
        getVerificationService().updatePwd(email, vcode, newPwd).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(mUpdatePwdSubscriber);
    }

    @Override
    public void verifyCodeEmail(String email, PasswordCallback mVerifyCodeEmailCallback) {
        VerifyCodeEmailSubscriber mVerifyCodeEmailSubscriber = new VerifyCodeEmailSubscriber(mVerifyCodeEmailCallback);
        // Each call creates a new subscriber and request, and the disposable is not kept, so
        // repeated calls are neither merged nor cancelled.
        getVerificationService().verifyCodeEmail(email).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(mVerifyCodeEmailSubscriber);
    }
}
