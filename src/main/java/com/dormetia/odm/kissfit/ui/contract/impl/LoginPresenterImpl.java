/*
 * Logs a user in through AccountApi and, on success, stores the returned account and its family
 * members locally. login wraps the LoginCallback in a LoginSubscriber and runs the request on the
 * io scheduler with results on the main thread. A response with result code 0 and data goes to
 * analysisServerData, which also marks the parent user as the logged-in current user in
 * UserManager. The resulting list then goes to saveDbData, which inserts or updates one database
 * row per user, and only after both steps does the callback get the raw JSON string.
 */
package com.dormetia.odm.kissfit.ui.contract.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.network.ResultEntity;
import com.dormetia.odm.kissfit.logic.network.api.AccountApi;
import com.dormetia.odm.kissfit.ui.contract.LoginPresenter;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.dormetia.odm.kissfit.ui.main.model.callback.LoginCallback;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class LoginPresenterImpl implements LoginPresenter {
    private static final String TAG = ("TrueLies" + LoginPresenterImpl.class.getName());

    /**
     * One subscriber per login call; it reaches the presenter's parsing and saving methods through
     * the outer instance.
     */
    private class LoginSubscriber extends DisposableObserver<Response<ResultEntity>> {
        private LoginCallback callback = null;

        public LoginSubscriber(LoginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(Throwable t) {
            AppLogger.debug(LoginPresenterImpl.TAG, "LoginDisposableSubscriber----->onError");
            if (t != null) {
                AppLogger.debug(LoginPresenterImpl.TAG, t.getMessage());
            }
            if (this.callback != null) {
                this.callback.onError(-1);
            }
        }

        @Override
        public void onNext(Response<ResultEntity> resultEntityResponse) {
            AppLogger.debug(LoginPresenterImpl.TAG, "LoginDisposableSubscriber----->onNext");
            if (resultEntityResponse.isSuccessful()) {
                ResultEntity entity = resultEntityResponse.body();
                ResultEntity.ResultStatus status = entity.getResult();
                if (status.getCode() == 0) {
                    Object data = entity.getData();
                    // Code 0 with null data is no usable login and reports -2.
                    if (data != null) {
                        String jsonStr = data.toString();
                        // Parsing and saving come before the callback, so by the time onSuccess
                        // runs the current user and the database rows are already updated.
                        LoginPresenterImpl.this.saveDbData(LoginPresenterImpl.this.analysisServerData(jsonStr, "TRUE"));
                        if (this.callback != null) {
                            this.callback.onSuccess(jsonStr);
                        }
                    } else if (this.callback != null) {
                        this.callback.onError(-2);
                    }
                } else if (this.callback != null) {
                    // Any nonzero server code is passed through unchanged, next to the local
                    // values -1 for transport failures and -2 for a non-2xx response or missing
                    // data.
                    this.callback.onError(status.getCode());
                }
            } else if (this.callback != null) {
                this.callback.onError(-2);
            }
        }
    }

    /**
     * Persists the user, sets the login flag and sets the in-memory current user, all through the
     * UserManager singleton.
     */
    private void saveCurrentUserState(UserBase user) {
        UserManager.getInstance().saveCurrentUser(user);
        UserManager.getInstance().setLoginState(true);
        UserManager.getInstance().setCurrentUser(user);
    }

    private AccountApi getUserService() {
        return RetrofitClient.getInstance().createService(AccountApi.class);
    }

    /**
     * Only params[0], the response JSON, is read. It must hold isexistnode (boolean), userinfo (an
     * object with a numeric puId string) and, when isexistnode is true, a nodes array of users.
     * Example: isexistnode true with two nodes gives a list of three, the two members first and
     * the parent last; isexistnode false gives a one-element list. The parent's PUId comes from
     * puId, so "17" becomes 17, and the parent becomes the current user before the list is
     * returned.
     */
    public Object analysisServerData(String... params) {
        List<UserBase> userList = new ArrayList();
        JSONObject nodesObject = JSON.parseObject(params[0]);
        boolean isexistnode = nodesObject.getBoolean("isexistnode");
        JSONObject puserInfoObject = nodesObject.getJSONObject("userinfo");
        String puId = puserInfoObject.getString("puId");
        if (isexistnode) {
            // The newly allocated list is replaced by fastjson's parsed list, and the parent is
            // then appended to that one.
            userList = JSON.parseArray(nodesObject.getJSONArray("nodes").toString(), UserBase.class);
        }
        UserBase puserBase = JSON.parseObject(puserInfoObject.toString(), UserBase.class);
        puserBase.setPUId(Integer.parseInt(puId));
        userList.add(puserBase);
        saveCurrentUserState(puserBase);
        return userList;
    }

    @Override
    public void login(String email, String password, LoginCallback mLoginCallback) {
        LoginSubscriber mLoginSubscriber = new LoginSubscriber(mLoginCallback);
        getUserService().login(email, password).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(mLoginSubscriber);
    }

    /**
     * The argument is cast to ArrayList without a check, so it must be the list from
     * analysisServerData. Each user is looked up by user id: a missing row is created and an
     * existing one is updated.
     */
    public void saveDbData(Object object) {
        ArrayList<UserBase> userList = (ArrayList) object;
        for (int i = 0; i < userList.size(); i++) {
            UserBase userBase = userList.get(i);
            // The lookup key is the user id as a string.
            UserQuery userQuery = new UserQuery(1, new Object[]{String.valueOf(userBase.getUserId())});
            UserBase userBaseQueryOne = userQuery.queryOne(UserBase.class);
            if (userBaseQueryOne == null) {
                // A result above zero counts as success; a failure is only logged, and the loop
                // moves on to the next user.
                if (userQuery.create(userBase) > 0) {
                    AppLogger.debug(TAG, "数据创建成功---->用户名---->" + userBase.getUserName());
                } else {
                    AppLogger.debug(TAG, "数据创建失败---->用户名---->" + userBase.getUserName());
                }
            } else {
                // Copying the stored row's local id onto the parsed object makes update target the
                // existing row rather than add a second one.
                userBase.setId(userBaseQueryOne.getId());
                if (userQuery.update(userBase) > 0) {
                    AppLogger.debug(TAG, "数据更新成功---->用户名---->" + userBase.getUserName());
                } else {
                    AppLogger.debug(TAG, "数据更新失败---->用户名---->" + userBase.getUserName());
                }
            }
        }
    }
}
