/*
 * Drives the login screen: login hands the credentials to a login service and shows progress, and
 * the service reports back through loginListener. On failure the listener turns the numeric code
 * into a toast and hides progress. On success it hides progress and tells the view to move on,
 * then requests the device list from the server on an IO thread. When the reply carries a
 * productList, the locally stored scales are replaced by the parsed list on the main thread.
 */
package com.dormetia.odm.kissfit.ui.main;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.data.BindedScaleDbManager;
import com.dormetia.odm.kissfit.logic.bean.ScalesBean;
import com.dormetia.odm.kissfit.logic.network.ResultEntity;
import com.dormetia.odm.kissfit.logic.network.api.UserApi;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BaseView;
import com.dormetia.odm.kissfit.ui.main.model.callback.LoginCallback;
import com.dormetia.odm.kissfit.ui.contract.impl.LoginPresenterImpl;
import com.dormetia.odm.kissfit.ui.view.LoginView;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class LoginPresenter extends BasePresenter {
    private static final String TAG = "TrueLies" + LoginPresenter.class.getName();
    private LoginView view = null;
    /**
     * Written with its full package because its simple name matches this class; it receives the
     * credentials together with loginListener.
     */
    private com.dormetia.odm.kissfit.ui.contract.LoginPresenter loginService = null;
    /**
     * view goes to the base presenter; loginView is the login screen that shows progress and navigates.
     */
    public LoginPresenter(BaseView view, LoginView loginView){
        super(view);
        this.view = loginView;
        this.loginService = new LoginPresenterImpl();
    }

    /**
     * The request is started before the progress indicator is shown. With no service nothing
     * happens at all, and without a view the login still runs but shows no progress.
     */
    public void login(String name, String pwd){
        if(loginService != null) {
            loginService.login(name, pwd, loginListener);
            if(view != null){
                view.onShowProgress();
            }
        }
    }

    /**
     * A field with an initialiser is assigned before the constructor body runs, so it is ready
     * when login passes it on. Both callbacks call getContext(), so they need the presenter's
     * context to still be available when the reply arrives.
     */
    public LoginCallback loginListener = new LoginCallback() {
        @Override
        public void onError(int code) {
            // Each listed code toasts the generic fail text followed by a code-specific string. A
            // code not listed here, such as 0 or 104, shows no toast but still hides progress
            // below.
            switch (code){
                case -2:
                    ToastUtil.showToast(getContext().getString(R.string.fail)+getContext().getString(R.string.the_to_fail));
                    break;
                case -1:
                    ToastUtil.showToast(getContext().getString(R.string.fail)+getContext().getString(R.string.login_failure));
                    break;
                case 1:
                    ToastUtil.showToast(getContext().getString(R.string.fail)+getContext().getString(R.string.server_error));
                    break;
                case 2:
                    ToastUtil.showToast(getContext().getString(R.string.fail)+getContext().getString(R.string.other_form));
                    break;
                case 113:
                    ToastUtil.showToast(getContext().getString(R.string.fail)+getContext().getString(R.string.email_format_error));//邮箱格式错误
                    break;
                // 107 falls through to 103, so both show the same message.
                case 107:
                case 103:
                    ToastUtil.showToast(getContext().getString(R.string.fail)+getContext().getString(R.string.account_or_pwd));//邮箱或密码错误
                    break;
                case 115:
                    ToastUtil.showToast(getContext().getString(R.string.fail)+getContext().getString(R.string.email_not_null));//邮箱不能为空
                    break;
                case 116:
                    ToastUtil.showToast(getContext().getString(R.string.fail)+getContext().getString(R.string.pwd_not_null));//密码不能为空
                    break;
                case 105:
                    ToastUtil.showToast(getContext().getString(R.string.fail)+getContext().getString(R.string.account_has_disabled));//账号已被禁用
                    break;
                case 106:
                    ToastUtil.showToast(getContext().getString(R.string.fail)+getContext().getString(R.string.account_has_del));//账号已被删除
                    break;
            }

            if(view != null) {
                view.onHideProgress();
            }

        }

        @Override
        public void onSuccess(String json) {
            ToastUtil.showToast(getContext().getString(R.string.success_s));
            Log.e(TAG, json);
            // Progress is hidden and onIntent is called before the device list request is even
            // sent, so the scale download runs after the view has moved on.
            if(view != null){
                view.onHideProgress();
                view.onIntent();
            }
            Log.d("corwin","AccountNetService success.....");
            //登录成功，从服务器端获取设备列表
            RetrofitClient.getInstance().createService(UserApi.class).getBleDeviceList()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableObserver<Response<ResultEntity>>() {
                        @Override
                        public void onNext(Response<ResultEntity> response) {
                            Log.d("corwin","AccountNetService getdevlice:");
                            // The reply is used only when HTTP succeeded and the result code is 0;
                            // any other reply is ignored.
                            if (response.isSuccessful() && response.body().getResult() != null && response.body().getResult().getCode() == 0){
                                // Concatenating with an empty string turns the data object into
                                // text, which fastjson then parses back into a JSONObject.
                                String ret = ""+response.body().getData();
                                Log.d("corwin","AccountNetService getdevlice:"+ret);
                                JSONObject retJson = JSON.parseObject(ret);
                                // Without data or productList, the stored scales stay untouched.
                                if (retJson != null && retJson.containsKey("productList")){
                                    List<ScalesBean> list = JSON.parseArray(retJson.getJSONArray("productList").toJSONString(),ScalesBean.class);
                                    if (list != null){
                                        BindedScaleDbManager dbManager = new BindedScaleDbManager();
                                        // Every stored scale is deleted before the new list is
                                        // written, so old entries do not remain alongside the new
                                        // ones; a productList that parses to an empty list
                                        // therefore leaves no scales stored.
                                        dbManager.delete(dbManager.query(ScalesBean.class), ScalesBean.class);
                                        dbManager.create(list,ScalesBean.class);
                                    }
                                }
                            }
                        }

                        // A network failure is swallowed: no toast is shown, and the stored scales
                        // keep their previous contents.
                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    };
}
