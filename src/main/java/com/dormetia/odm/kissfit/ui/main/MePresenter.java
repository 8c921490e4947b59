/*
 * Drives the profile screen by reading the cached current user from UserManager and pushing the
 * avatar, sex icon, weight-unit name and a name-and-age line to MeView, redrawing whenever
 * EventBus delivers a user-pair or user-info event. A new avatar is saved in two stages. First the
 * picked file is uploaded and the returned URL is stored locally with the cloud-sync flag cleared.
 * Then updateUserInfo sends the profile to the server and sets the flag back to true only when the
 * server answers with code 0. Each observer is added to the inherited disposables set.
 */
package com.dormetia.odm.kissfit.ui.main;

import android.os.Bundle;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.EnumWeightUnit;
import com.dormetia.odm.kissfit.common.EventMessages;
import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.common.log.AppLogger;
import com.dormetia.odm.kissfit.common.util.CommonUtil;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.image.AvatarUploader;
import com.dormetia.odm.kissfit.logic.network.ResultEntity;
import com.dormetia.odm.kissfit.logic.network.api.UserApi;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.dormetia.odm.kissfit.ui.view.MeView;
import com.dormetia.odm.kissfit.ui.widget.widget.LoadingUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import retrofit2.Response;

public class MePresenter extends BasePresenter<MeView> {

    private MeView view;

    public MePresenter(MeView view) {
        super(view);
        // The isRegistered check keeps this instance from being registered twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.view = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the screen once at creation; later redraws come from the two event handlers below.
        refreshUserInfo();
    }

    @Subscribe
    public void onUserChangeEvent(EventMessages.UserPairEvent event) {
        refreshUserInfo();
    }

    @Subscribe
    public void onUserInfoChaneEvent(EventMessages.UserEvent event) {

        refreshUserInfo();
    }

    /**
     * Assumes UserManager holds a non-null current user. The placeholder depends on sex: FEMALE
     * gives woman_normal and any other value gives man_normal.
     */
    public void refreshUserInfo() {

        UserBase userBase = UserManager.getInstance().getCurrentUser();
        int headerResId;
        AppLogger.debug("MePresenter","userBase " + userBase);
        // sex 2 is female
        if (userBase.getSex() == UserBase.FEMALE) {
            headerResId = R.drawable.woman_normal;
        } else {
            headerResId = R.drawable.man_normal;
        }
        // With no avatar URL only the placeholder drawable is shown; otherwise the URL is passed
        // with the same placeholder for both remaining arguments.
        if (CommonUtil.isNull(userBase.getAvatarUrl())) {
            view.showAvatar(headerResId);
        } else {
            view.showAvatar(userBase.getAvatarUrl(), headerResId, headerResId);
        }

        view.showSexIcon(userBase.getSex() == UserBase.FEMALE ? R.drawable.ic_female : R.drawable.ic_male);
        view.showUnitText(EnumWeightUnit.get(userBase.getUnit()).getName());
        // Two spaces separate name and age, so realName "A" and age 30 give "A  30".
        view.showUserName(userBase.getRealName() + "  " + userBase.getAge());
    }

    /**
     * A loading indicator is shown before the upload starts. onNext receives the URL string
     * emitted by the uploader.
     */
    public void updateAvatar(String avatarPath) {
        io.reactivex.observers.DisposableObserver<String> avatarObserver = new io.reactivex.observers.DisposableObserver<String>() {
            @Override
            public void onNext(String value) {
                UserBase userBase = UserManager.getInstance().getCurrentUser();
                // The flag is cleared before the local write so the stored record marks the new
                // avatar as not yet on the server.
                userBase.setSyncCloud(false);
                userBase.setAvatarUrl(value);
                new UserQuery().update(userBase);
                UserManager.getInstance().setCurrentUser(userBase);

                int headerResId;
                if (userBase.getSex() == UserBase.FEMALE) {
                    headerResId = R.drawable.woman_normal;
                } else {
                    headerResId = R.drawable.man_normal;
                }

                view.showAvatarWithListener(value, headerResId, headerResId);

                updateUserInfo(userBase);
            }

            @Override
            public void onError(Throwable e) {
                int headerResId;

                if (UserManager.getInstance().getCurrentUser().getSex() == UserBase.FEMALE) {
                    headerResId = R.drawable.woman_normal;
                } else {
                    headerResId = R.drawable.man_normal;
                }
                // On upload failure the view gets a null URL, leaving only the sex-based
                // placeholder for display.
                view.showAvatarWithListener(null, headerResId, headerResId);
            }

            @Override
            public void onComplete() {

            }
        };

        String msg = getContext().getString(R.string.ym_uploading);
        LoadingUtil.showLoading(view.getActivity(), msg);

        // The uploader's result is converted with toObservable so a DisposableObserver can
        // subscribe to it. Results arrive on the main thread because the observer updates the
        // view.
        AvatarUploader.getInstance()
                .uploadAvatar(avatarPath).toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(avatarObserver);
        disposables.add(avatarObserver);
    }

    /**
     * Sends name, height, birthday, height unit, avatar URL and weight unit to editInfo. Every
     * field except the name is converted to text with String.valueOf.
     */
    public void updateUserInfo(final UserBase userBase) {

        UserApi userApi = RetrofitClient.getInstance().createService(UserApi.class);
        io.reactivex.observers.DisposableObserver<Response<ResultEntity>> userObserver = new io.reactivex.observers.DisposableObserver<Response<ResultEntity>>() {
            @Override
            public void onNext(Response<ResultEntity> value) {

                // A non-2xx status is reported as no network. A 2xx reply with a non-zero result
                // code shows the server's own message instead. In either case the sync flag stays
                // false.
                if (value.isSuccessful()) {
                    ResultEntity.ResultStatus result = value.body().getResult();
                    if (result.getCode() == 0) {
                        userBase.setSyncCloud(true);
                        new UserQuery().update(userBase);
                    } else {
                        ToastUtil.showToast(result.getMsg());
                    }
                } else {
                    String msg = getContext().getString(R.string.noNetwork);
                    ToastUtil.showToast(msg);
                }
                //更新用户信息
                UserManager.getInstance().setCurrentUser(userBase);
            }

            @Override
            public void onError(Throwable e) {
                // A call that fails outright shows the same no-network text as a non-2xx status.
                // Here the current user is not re-set.
                ToastUtil.showToast(getContext().getString(R.string.noNetwork));
            }

            @Override
            public void onComplete() {

            }
        };

        // Cleared before the request so the record counts as unsynced until a code-0 reply
        // arrives, even if the call fails.
        userBase.setSyncCloud(false);
        Observable<Response<ResultEntity>> observable = userApi.editInfo(
                userBase.getRealName(),
                String.valueOf(userBase.getHeight()),
                String.valueOf(userBase.getBirthday()),
                String.valueOf(userBase.getHeightUnit()),
                String.valueOf(userBase.getAvatarUrl()),
                String.valueOf(userBase.getUnit())
        );
        // The request runs on the io scheduler and its result comes back on the main thread, where
        // the toasts and the local update run.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(userObserver);
        disposables.add(userObserver);
    }
}
