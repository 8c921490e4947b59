/*
 * Screen listing users whose ids arrive in the launching intent and whose details are fetched from
 * the server. Swiping a row removes that user from the scale over Bluetooth and from the list.
 * Loading runs once from onCreate: the ids are joined, UserApi is queried on the io scheduler, and
 * the result is parsed on the main thread into users before setupAdapter builds the list. Deleting
 * refuses the main user. When the deleted user was the current one, the current user switches to
 * UserManager's current parent user, which is then sent to the scale.
 */
package com.dormetia.odm.kissfit.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.CalcUtils;
import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.UserSummaryBean;
import com.dormetia.odm.kissfit.logic.network.ResultEntity;
import com.dormetia.odm.kissfit.logic.network.api.UserApi;
import com.dormetia.odm.kissfit.ui.basic.ActivityHandlerManager;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BasicActivity;
import com.dormetia.odm.kissfit.ui.components.DelUserAdapter;
import com.dormetia.odm.kissfit.ui.widget.view.SwipeListView;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;
import com.fenvatia.blesdk.bluetooh.BleUtils;
import com.fenvatia.blesdk.bluetooh.CompleteCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class DelUserActivity extends BasicActivity implements View.OnClickListener, ActivityHandlerManager.Callback {
    public static final String USERLIST_ID_KEY = "userlist_key";
    private final String tag = "DelUserActivity";
    /**
     * Guards the delete handler against overlapping runs; it is set false on entry and back to
     * true on every exit path.
     */
    private boolean canDelete = true;
    private DelUserAdapter userAdapter;
    private SwipeListView listView;
    private List<UserSummaryBean> users = new ArrayList<UserSummaryBean>();
    /**
     * Ids read from the USERLIST_ID_KEY extra.
     */
    private List<Integer> userIds = new ArrayList<Integer>();
    private UserBase currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindViews();

        Bundle data = getIntent().getExtras();
        // Without extras userIds is null, and loadUsers then closes the screen.
        userIds = data != null ? (List<Integer>) data.get(USERLIST_ID_KEY)
                : null;
        loadUsers();

    }

    /**
     * Joins the ids into a comma list in their original order by walking backwards and inserting
     * at the front: [3, 7, 9] becomes 9, then 7,9, then 3,7,9.
     */
    private void loadUsers() {
        currentUser = UserManager.getInstance().getCurrentUser();

        if (userIds != null && userIds.size() > 0) {
            StringBuffer strIds = new StringBuffer();
            for (int i = userIds.size() - 1; i > -1; i--) {
                strIds.insert(0, userIds.get(i));
                if (i != 0) {
                    strIds.insert(0, ",");
                }
            }

            RetrofitClient.getInstance()
                    .createService(UserApi.class)
                    .getUserInfoByUserIds(strIds.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.observers.DisposableObserver<Response<ResultEntity>>() {

                        @Override
                        public void onError(Throwable throwable) {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(Response<ResultEntity> response) {
                            // Only a successful HTTP response whose result code is 0 fills the
                            // list. In any other case, including onError, no adapter is set.
                            if (response.isSuccessful() && response.body().getResult() != null) {
                                if (response.body().getResult().getCode() == 0) {

                                    Object object = response.body().getData();
                                    // The data object is turned into text by string concatenation
                                    // and parsed as a JSON array of UserSummaryBean, replacing
                                    // users.
                                    String json = "" + object;
                                    users = JSON.parseArray(json, UserSummaryBean.class);

                                    setupAdapter();

                                }
                            }
                        }

                    });
        } else {
            finish();
        }
    }

    private void bindViews() {
        listView = (SwipeListView) findViewById(R.id.listView);
        findViewById(R.id.rightLl).setOnClickListener(this);
    }

    private void setupAdapter() {
        userAdapter = new DelUserAdapter(getBaseContext(), users);
        listView.setAdapter(userAdapter);
        userAdapter.setRightClickListener(new DelUserAdapter.OnRightClickListener() {

            @Override
            public void onRightClick(View v, int position) {
                if (canDelete) {
                    canDelete = false;
                    // A position equal to the list size matches no user and is ignored.
                    if (position == users.size()) {

                        canDelete = true;
                        return;
                    }

                    UserSummaryBean user = users.get(position);

                    int userId = CalcUtils.toInt(user.getUserId(), 0);
                    // The main user cannot be deleted; the converted id is compared with
                    // UserManager's main user id.
                    if (userId == UserManager.getInstance().getMainUserId()) {
                        ToastUtil.showToast(getString(R.string.deleteTipNameError));

                        canDelete = true;
                        return;
                    }

                    // Only the ids and the avatar are taken from the row; every other field of the
                    // Bluetooth delete payload is zeroed.
                    UserBase bleUser = new UserBase();
                    bleUser.setAge(0);
                    bleUser.setAvatarUrl(user.getAvatarUrl());
                    bleUser.setBasisWeight(0f);
                    bleUser.setBirthday(0);
                    bleUser.setUserId(CalcUtils.toInt(user.getUserId(), 0));
                    bleUser.setId(CalcUtils.toInt(user.getUserId(), 0));
                    bleUser.setHeight(0);
                    bleUser.setSex((short) 0);
                    bleUser.setWaistLine((short) 0);
                    bleUser.setBust((short) 0);
					bleUser.setUnit((short) 0);

                    BleUtils.delUserByBle(
                                getApplicationContext(), bleUser.getBleUserbase());

                    // The row is removed locally right after the Bluetooth request is issued,
                    // without waiting for its result.
                    users.remove(position);
                    userAdapter.notifyDataSetChanged();

                    // 如果删除的是当前用户，则切换当前用户
                    if (userId == currentUser.getUserId()) {

                        // If the deleted user was current, the current parent user becomes
                        // current, is saved and is sent to the scale. Without a parent user,
                        // currentUser keeps pointing at the deleted user.
                        UserBase pUser = UserManager.getInstance().getCurrentPUser();
                        if (pUser == null) {
                            canDelete = true;
                            return;
                        }
                        UserManager.getInstance().setCurrentUser(pUser);
                        UserManager.getInstance().saveCurrentUser(pUser);
                        UserManager.getInstance().setCurrentUser(pUser);
                        currentUser = pUser;
                        BleUtils.setCurrentUserByBle(
                                getApplicationContext(),
                            new CompleteCallback() {

                                @Override
                                public void complete(boolean success, int code) {
                                }
                            }, true, pUser.getBleUserbase());

                    }

                }

                // Reached after a completed delete, so the next tap is accepted.
                canDelete = true;
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setupViews() {

    }

    @Override
    public int getRootViewId() {
        return R.layout.activity_deluser;
    }

    @Override
    public BasePresenter setupPresenter() {
        return null;
    }

    @Override
    public void preMessage(Message message) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {

        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The right-hand header button closes the screen.
            case R.id.rightLl:
                finish();
                break;

        }
    }


}
