/*
 * Drives the family member list. onCreate loads the main user's members from the local table into
 * selectable rows, and goUser switches the active user to a chosen row. delUserHint checks a
 * member and delUser then removes it. memberList backs the adapter, so row positions from the view
 * index directly into it. The screen closes whenever a user switch is posted on the event bus,
 * including the one goUser posts.
 */
package com.dormetia.odm.kissfit.ui.main;

import android.os.Bundle;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.CommonUtil;
import com.dormetia.odm.kissfit.common.EventMessages.ExitEvent;
import com.dormetia.odm.kissfit.common.EventMessages.UserPairEvent;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.common.log.AppLogger;
import com.dormetia.odm.kissfit.logic.bean.SelectableUserBean;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.family.FamilyMemberAdapter;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.contract.FamilyPresenter;
import com.dormetia.odm.kissfit.ui.contract.impl.DelFamilyMemberPresenterImpl;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.dormetia.odm.kissfit.ui.main.model.callback.DelUserListener;
import com.dormetia.odm.kissfit.ui.view.FamilyMemberView;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;
import com.fenvatia.blesdk.bluetooh.BleUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class FamilyMemberPresenter extends BasePresenter<FamilyMemberView> {

    private List<SelectableUserBean> memberList = new ArrayList<>();
    private FamilyPresenter userModel = null;
    private FamilyMemberAdapter adapter;
    private FamilyMemberView familyView;

    public FamilyMemberPresenter(FamilyMemberView view) {
        super(view);
        // EventBus rejects a second registration of the same subscriber, so this only registers
        // when it is not registered yet.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        this.familyView = view;
        userModel = new DelFamilyMemberPresenterImpl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int mainUserId = UserManager.getInstance().getMainUserId();
        int currentUId = UserManager.getInstance().getCurrentUId();
        // Mode 2 is keyed on the main user's id and sorts by c-38, and that order becomes the row
        // order.
        UserQuery userQuery = new UserQuery(2, new Object[]{mainUserId});
        List<UserBase> userList = userQuery.query(UserBase.class);
        int len = null == userList ? 0 : userList.size();
            for (int i = 0; i < len; i++) {
                SelectableUserBean userBean = new SelectableUserBean();
                UserBase user = userList.get(i);
                // Only the row whose id equals the current user id is selected; for example, with
                // ids 3 and 7 and a current id of 7, just the second row is marked.
                if (user.getUserId() == currentUId) {
                    userBean.setSelect(true);
                }
                userBean.setViewType(1);
                // A PUId of 0 gets the main-member label; any other user gets a label derived from
                // its relevance name.
                if ((user.getPUId() == 0)) {
                    userBean.setRelevance(getContext().getString(R.string.familyRelationMain));
                } else {
                    userBean.setRelevance(CommonUtil.shortToRelationDesc(user.getRelevanceName(), getContext()));
                }
                userBean.setUserName(user.getRealName());
                userBean.setAvatar(user.getAvatarUrl());
                userBean.setSex(user.getSex());
                userBean.setUserId(user.getUserId());
                memberList.add(userBean);
            }
        adapter = new FamilyMemberAdapter(familyView.getContent(), memberList);
        familyView.setAdapter(adapter);
    }

    public void delUser(UserBase user) {
        // The model does the deletion work; the local row and the list entry change only when
        // DelUserCallback.onSuccess runs.
        userModel.delFamilyMember(user, new DelUserCallback());
    }

    private class DelUserCallback implements DelUserListener {

        @Override
        public void onSuccess(UserBase deletedUser) {
            // The id goes in as a string here, while goUser and delUserHint pass it to mode 1 as
            // an int.
            UserQuery userQuery = new UserQuery(0, new Object[]{String.valueOf(deletedUser.getUserId())});
            int i = userQuery.delete(deletedUser);
            // delete returns the number of affected rows; with 0 the list stays as it is and a
            // failure toast is shown.
            if (i > 0) {
                for (int j = 0; j < memberList.size(); j++) {
                    SelectableUserBean user = memberList.get(j);
                    if (user.getUserId() == deletedUser.getUserId()) {
                        memberList.remove(user);
                        break;
                    }
                }

                // A second pass removes at most one more entry with the same id.
                for (int k = 0; k < memberList.size(); k++) {
                    SelectableUserBean user = memberList.get(k);
                    if (user.getUserId() == deletedUser.getUserId()) {
                        memberList.remove(user);
                        break;
                    } else if (user.getViewType() == 2) {
                    }
                }
                adapter = new FamilyMemberAdapter(familyView.getContent(), memberList);
                familyView.setAdapter(adapter);
                ToastUtil.showToast(getContext().getString(R.string.del_success));
            } else {
                ToastUtil.showToast(getContext().getString(R.string.del_error));
            }
        }

        @Override
        public void onError(int errorCode) {
            ToastUtil.showToast(getContext().getString(R.string.del_error));
        }
    }

    public void goUser(int position) {
        // position must be a valid index into memberList; an out-of-range position throws
        // IndexOutOfBoundsException.
        SelectableUserBean user = memberList.get(position);
        int id = user.getUserId();
        UserBase currentUser = UserManager.getInstance().getCurrentUser();
        UserQuery userQuery = new UserQuery(1, new Object[]{id});
        // The user is read again from the table by id, so the switch uses the stored record rather
        // than the row bean.
        UserBase newUser = userQuery.queryLast(UserBase.class);
        AppLogger.debug("FamilyMemberActivity", "change user "+newUser);
        UserManager.getInstance().setCurrentUser(newUser);
        UserManager.getInstance().saveCurrentUser(newUser);
        // Sends the new current user's BLE record through BleUtils before the events are posted.
        BleUtils.setCurrentUserByBle(getContext(),null,true, UserManager.getInstance().getCurrentUser().getBleUserbase());
        // Posting this also calls onUserChangeEvent on this presenter, which finishes the screen.
        EventBus.getDefault().post(new UserPairEvent(currentUser, newUser));
        EventBus.getDefault().post(new ExitEvent());
    }

    public UserBase delUserHint(int position) {
        SelectableUserBean user = memberList.get(position);
        UserBase currentUser = UserManager.getInstance().getCurrentUser();
        long mainUserId = UserManager.getInstance().getMainUserId();
        UserQuery userQuery = new UserQuery(1, new Object[]{user.getUserId()});
        UserBase userBase = userQuery.queryOne(UserBase.class);
        // The current user is refused first and the main user second, each with a toast and a null
        // result; any other member is returned for delUser.
        if (currentUser.getUserId() == userBase.getUserId()) {
            ToastUtil.showToast(getContext().getString(R.string.not_user));
            userBase = null;
        } else if (userBase.getUserId() == mainUserId) {
            ToastUtil.showToast(getContext().getString(R.string.master_not_del));
            userBase = null;
        }
        return userBase;
    }

    @Subscribe
    public void onUserChangeEvent(UserPairEvent event) {
        familyView.finish();
    }
}
