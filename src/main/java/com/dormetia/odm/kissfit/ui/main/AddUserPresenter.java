/*
 * Registers a new family member with the server and then makes that member the active user.
 * addUser disables the submit button and sends the profile fields. On a zero result code it stores
 * the returned user locally, switches and persists the current user, announces the switch and an
 * exit on the event bus, and closes the screen. Any other outcome shows a message and re-enables
 * the button.
 */
package com.dormetia.odm.kissfit.ui.main;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.EventMessages.ExitEvent;
import com.dormetia.odm.kissfit.common.EventMessages.UserPairEvent;
import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.common.log.AppLogger;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.network.ResultEntity;
import com.dormetia.odm.kissfit.logic.network.api.ChildApi;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.dormetia.odm.kissfit.ui.view.AddMemberView;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class AddUserPresenter extends BasePresenter<AddMemberView> {


    /**
     * Same object as the base view, kept with its own type for calls such as setBtnEnable and
     * finish.
     */
    private AddMemberView addMemberView;

    public AddUserPresenter(AddMemberView view) {
        super(view);
        this.addMemberView = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void addUser(final UserBase user) {
        // Blocks repeat submissions while the request is in flight; each path in onNext and in
        // onError turns the button back on.
        addMemberView.setBtnEnable(false);
        io.reactivex.observers.DisposableObserver<Response<ResultEntity>> disposable = new io.reactivex.observers.DisposableObserver<Response<ResultEntity>>() {
            @Override
            public void onNext(Response<ResultEntity> resultEntity) {
                // A non-success HTTP status gets the same no-network message as a transport error
                // in onError.
                if(resultEntity.isSuccessful()) {
                    ResultEntity entity = resultEntity.body();
                    ResultEntity.ResultStatus resultStatus = entity.getResult();
                    AppLogger.debug("AddMemberPresenter", " result " + resultStatus);
                    // Code 0 is the success path; any other code shows the server's own message.
                    if (resultStatus.getCode() == 0) {
                        // Read before setCurrentUser so that the pair event carries the previous
                        // user alongside the new one.
                        UserBase oldUser = UserManager.getInstance().getCurrentUser();
                        // getData() is turned into text and parsed again, and the member object is
                        // then read from its userinfo key.
                        JSONObject jsonObject = JSON.parseObject(entity.getData() + "");
                        UserBase newUser = JSON.parseObject(jsonObject.getString("userinfo"), UserBase.class);
                        AppLogger.debug("AddMemberPresenter", "add new user " +newUser);
                        UserQuery userQuery = new UserQuery();
                        userQuery.create(newUser);
                        UserManager.getInstance().setCurrentUser(newUser);
                        UserManager.getInstance().saveCurrentUser(newUser);
                        // The pair event reaches subscribers such as FamilyMemberPresenter, whose
                        // handler finishes its screen; the exit event is posted after it.
                        EventBus.getDefault().post(new UserPairEvent(oldUser,newUser));
                        EventBus.getDefault().post(new ExitEvent());
                        addMemberView.finish();
                    } else {
                        ToastUtil.showToast(resultStatus.getMsg());
                    }
                } else {
                    ToastUtil.showToast(getContext().getString(R.string.noNetwork));
                }
                addMemberView.setBtnEnable(true);
            }

            @Override
            public void onError(Throwable e) {
                addMemberView.setBtnEnable(true);
                ToastUtil.showToast(getContext().getString(R.string.noNetwork));
            }

            @Override
            public void onComplete() {

            }
        };
        // A null avatar is sent as an empty string. Network work runs on io and results come back
        // on the main thread.
        RetrofitClient.getInstance().createService(ChildApi.class)
                .registerChild(user.getRealName(), user.getRelevanceName(),user.getSex(),""+user.getHeight(), ((user.getAvatarUrl()) == null ? "" :user.getAvatarUrl()), user.getUnit() + "", user.getBirthday()+"",user.getHeightUnit()+"")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(disposable);
    }
}
