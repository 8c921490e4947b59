/*
 * Edits the current user's profile. updateAvatar uploads a chosen image, shows it, and passes the
 * new address to updateUserInfo. updateUserInfo posts the profile fields to the server and, on a
 * zero result code, marks the user as synced and updates the local row. Both observers are added
 * to the presenter's disposables, and their results arrive on the main thread.
 */
package com.dormetia.odm.kissfit.ui.main;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.EventMessages.UserEvent;
import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.image.AvatarUploader;
import com.dormetia.odm.kissfit.logic.network.ResultEntity;
import com.dormetia.odm.kissfit.logic.network.api.UserApi;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.dormetia.odm.kissfit.ui.view.EditInformationView;
import com.dormetia.odm.kissfit.ui.widget.widget.LoadingUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class UserInfoPresenter extends BasePresenter<EditInformationView> {

    private EditInformationView editView;

    public UserInfoPresenter(EditInformationView view) {
        super(view);
        editView = view;
    }

    public void updateAvatar(String filePath) {
        io.reactivex.observers.DisposableObserver<String> avatarRequest = new io.reactivex.observers.DisposableObserver<String>() {
            @Override
            public void onNext(String newPath) {
                UserBase user = UserManager.getInstance().getCurrentUser();
                // The placeholder follows the user's sex: the female drawable for FEMALE and the
                // male one for any other value.
                int userIcon = user.getSex() == UserBase.FEMALE ? R.drawable.woman_normal : R.drawable.man_normal;
                editView.showAvatarWithListener(newPath,userIcon,userIcon);
                user.setAvatarUrl(newPath);
                // isCurrent is false, so saving the avatar neither replaces the current user nor
                // closes the screen.
                updateUserInfo(user,false);
            }

            @Override
            public void onError(Throwable e) {
                int defaultAvatar = (UserManager.getInstance().getCurrentUser().getSex()) == UserBase.FEMALE ?
                        R.drawable.woman_normal : R.drawable.man_normal;
                // A failed upload shows only the sex-based placeholder and leaves the stored
                // avatar as it was.
                editView.showAvatarWithListener(null,defaultAvatar,defaultAvatar);
            }

            @Override
            public void onComplete() {

            }
        };
        LoadingUtil.showLoading(editView.getActivity(), getContext().getString(R.string.ym_uploading));
        // Both observeOn and subscribeOn use the main thread, so onNext and onError can touch the
        // view directly.
        AvatarUploader.getInstance().uploadAvatar(filePath).toObservable().observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread()).subscribe(avatarRequest);
        disposables.add(avatarRequest);
    }

    public void updateUserInfo(final UserBase user, final boolean isCurrent) {
        final UserApi api = RetrofitClient.getInstance().createService(UserApi.class);
        io.reactivex.observers.DisposableObserver<Response<ResultEntity>> observer = new io.reactivex.observers.DisposableObserver<Response<ResultEntity>>() {
            @Override
            public void onNext(Response<ResultEntity> resultEntity) {
                if (resultEntity.isSuccessful()) {
                    ResultEntity entity = resultEntity.body();
                    ResultEntity.ResultStatus result = entity.getResult();
                    if (result.getCode() == 0) {
                        // Only a zero result code marks the user as synced and writes it to the
                        // local table; other codes show the server message and leave it unsynced.
                        user.setSyncCloud(true);
                        UserQuery userQuery = new UserQuery();
                        userQuery.update(user);
                    } else {
                        ToastUtil.showToast(result.getMsg());
                    }
                } else {
                    ToastUtil.showToast(getContext().getString(R.string.noNetwork));
                }
                // Runs after any HTTP response, accepted or not: the user becomes current, a
                // UserEvent is posted and the screen closes.
                if (isCurrent) {
                    UserManager.getInstance().setCurrentUser(user);
                    EventBus.getDefault().post(new UserEvent(user));
                    editView.finish();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }
        };
        // Cleared before sending so that the flag is true only after a confirmed save.
        user.setSyncCloud(false);
        // All numeric fields are sent as text; the call runs on io and its result comes back on
        // the main thread.
        api.editInfo(user.getRealName(),
                String.valueOf(user.getHeight()),
                String.valueOf(user.getBirthday()),
                String.valueOf(user.getHeightUnit()),
                String.valueOf(user.getAvatarUrl()),
                String.valueOf(user.getUnit()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(observer);
        disposables.add(observer);
    }
}
