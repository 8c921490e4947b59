/*
 * Refreshes the signed-in user's data from AccountApi and writes it into local storage.
 * getNewUserInfo subscribes a NewUserSubscriber with the request on the io scheduler and delivery
 * on the main thread. A 2xx response with result code 0 and data goes through analysisServerData,
 * which copies the parent's status onto UserManager's current user and then replaces that user. It
 * then goes through saveDbData, which updates only users that already have a row. The callback is
 * notified only on this full success path.
 */
package com.dormetia.odm.kissfit.ui.contract.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.network.ResultEntity;
import com.dormetia.odm.kissfit.logic.network.api.AccountApi;
import com.dormetia.odm.kissfit.ui.contract.UserInfoPresenter;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.dormetia.odm.kissfit.ui.main.model.callback.UserInfoCallback;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class NewUserPresenterImpl implements UserInfoPresenter {
    private static final String TAG = ("TrueLies" + NewUserPresenterImpl.class.getName());

    private class NewUserSubscriber extends DisposableObserver<Response<ResultEntity>> {
        private UserInfoCallback callback = null;

        public NewUserSubscriber(UserInfoCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete() {
        }

        /**
         * No error is reported to the callback here; failures are only logged.
         */
        @Override
        public void onError(Throwable t) {
            AppLogger.debug(NewUserPresenterImpl.TAG, "GetNewUserInfoDisposableSubscriber----->onError");
            if (t != null) {
                AppLogger.debug(NewUserPresenterImpl.TAG, t.getMessage());
            }
        }

        @Override
        public void onNext(Response<ResultEntity> resultEntityResponse) {
            AppLogger.debug(NewUserPresenterImpl.TAG, "GetNewUserInfoDisposableSubscriber----->onNext");
            if (resultEntityResponse.isSuccessful()) {
                ResultEntity resultEntity = resultEntityResponse.body();
                if (resultEntity.getResult().getCode() == 0) {
                    Object data = resultEntity.getData();
                    if (data != null) {
                        String jsonStr = data.toString();
                        // Parsing, the current-user update and the database update all finish
                        // before the callback, which takes no arguments and so has to read any
                        // fresh data from UserManager or the database.
                        NewUserPresenterImpl.this.saveDbData(NewUserPresenterImpl.this.analysisServerData(jsonStr, "FALSE"));
                        if (this.callback != null) {
                            this.callback.getNewUserInfo();
                        }
                    }
                }
            }
        }
    }

    private void saveCurrentUserState(UserBase user) {
        UserManager.getInstance().saveCurrentUser(user);
        UserManager.getInstance().setLoginState(true);
        UserManager.getInstance().setCurrentUser(user);
    }

    private AccountApi getUserService() {
        return RetrofitClient.getInstance().createService(AccountApi.class);
    }

    /**
     * Parses the same layout as login: params[0] is the JSON, with isexistnode, userinfo holding
     * puId, and a nodes array when isexistnode is true. Example: isexistnode false gives a list
     * that holds only the parent.
     */
    public Object analysisServerData(String... params) {
        List<UserBase> userList = new ArrayList();
        JSONObject nodesObject = JSON.parseObject(params[0]);
        boolean isexistnode = nodesObject.getBoolean("isexistnode");
        JSONObject puserInfoObject = nodesObject.getJSONObject("userinfo");
        String puId = puserInfoObject.getString("puId");
        if (isexistnode) {
            userList = JSON.parseArray(nodesObject.getJSONArray("nodes").toString(), UserBase.class);
        }
        UserBase puserBase = JSON.parseObject(puserInfoObject.toString(), UserBase.class);
        puserBase.setPUId(Integer.parseInt(puId));
        userList.add(puserBase);
        // UserManager must already hold a non-null current user, because its status is set here
        // before saveCurrentUserState replaces it with the parsed parent.
        UserManager.getInstance().getCurrentUser().setStatus(puserBase.getStatus());
        saveCurrentUserState(puserBase);
        return userList;
    }

    @Override
    public void getNewUserInfo(UserInfoCallback mUserInfoCallback) {
        NewUserSubscriber mNewUserSubscriber = new NewUserSubscriber(mUserInfoCallback);
        getUserService().getNewUserINfo().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(mNewUserSubscriber);
    }

    /**
     * Updates only: a user whose user id has no matching row is skipped, so users new on the
     * server are not inserted by this method.
     */
    public void saveDbData(Object object) {
        ArrayList<UserBase> userList = (ArrayList) object;
        for (int i = 0; i < userList.size(); i++) {
            UserBase userBase = userList.get(i);
            UserQuery userQuery = new UserQuery(1, new Object[]{String.valueOf(userBase.getUserId())});
            UserBase userBaseQueryOne = userQuery.queryOne(UserBase.class);
            if (userBaseQueryOne != null) {
                // The stored row's local id is copied so that update overwrites that row.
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
