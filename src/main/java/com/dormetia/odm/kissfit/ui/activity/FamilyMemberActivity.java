/*
 * Lists the family's users in a RecyclerView whose adapter the presenter supplies through
 * setAdapter. Tapping an ordinary row asks FamilyMemberPresenter to switch to that user, while the
 * footer row (view type 2) and the top-right button open AddMemberActivity. A long press asks the
 * presenter for the user to delete; if one comes back, a confirm dialog carries it, and confirming
 * passes it to presenter.delUser. Adding from the top bar is refused once the adapter reports 16
 * or more items.
 */
package com.dormetia.odm.kissfit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.UmengReporter;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BasicActivity;
import com.dormetia.odm.kissfit.ui.main.recycler.listener.OnRecyclerItemClickListener;
import com.dormetia.odm.kissfit.ui.view.FamilyMemberView;
import com.dormetia.odm.kissfit.ui.family.FamilyMemberAdapter;
import com.dormetia.odm.kissfit.ui.main.FamilyMemberPresenter;
import com.dormetia.odm.kissfit.ui.widget.widget.TopNavigation;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.dialog.NormalDialog;

public class FamilyMemberActivity extends BasicActivity implements View.OnClickListener, FamilyMemberView {
    public static final String TAG = "TrueLies" + FamilyMemberActivity.class.getName();

    private FamilyMemberPresenter presenter;
    private RecyclerView recyclerView;

    private NormalDialog confirmDialog = null;

    private TopNavigation topNavigation = null;    //标题导航栏

    public static void goActivity(Context context) {
        context.startActivity(new Intent(context, FamilyMemberActivity.class));
    }

    @Override
    public int getRootViewId() {
        return R.layout.activity_family_member;
    }

    @Override
    public BasePresenter setupPresenter() {
        presenter = new FamilyMemberPresenter(this);
        return presenter;
    }

    @Override
    public void setupViews() {
        // Created once and reused for every long press; the answer arrives in confirmListener.
        confirmDialog = new NormalDialog(this);
        confirmDialog.setOnBtnClickResultListener(confirmListener);
        topNavigation = getTopNavigation();
        topNavigation.onTitleShowMode(1);
        topNavigation.setBackground(getResources().getColor(R.color.main_bg_color));
        topNavigation.onShowBackWord(getString(R.string.ym_setting_adduser_title));
        topNavigation.onShowRightIvRes(R.drawable.ic_family_member_add);
        topNavigation.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.family_member_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new FamilyMemberAdapter.FamilyDividerDecoration());
        // 将Item变化动画时长设为0
        if (recyclerView.getItemAnimator() != null) {
            recyclerView.getItemAnimator().setChangeDuration(0);
        } else {
            DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
            defaultItemAnimator.setChangeDuration(0);
            recyclerView.setItemAnimator(defaultItemAnimator);
        }
        recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                super.onItemClick(vh);
                // 类型2为底部的添加成员项
                if (vh.getItemViewType() == 2) {
                    UmengReporter.umengClickReport(MainApplication.mContext, "c_set_family_add");
                    AddMemberActivity.goActivity(FamilyMemberActivity.this);
                } else {
                    UmengReporter.umengClickReport(MainApplication.mContext, "c_set_family_choose");
                    // The adapter position is passed as is, and the presenter maps it to a user.
                    presenter.goUser(vh.getAdapterPosition());
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                super.onItemLongClick(vh);
                // A null result means the row offers no user to delete, and no dialog is shown.
                final UserBase userObj = presenter.delUserHint(vh.getAdapterPosition());
                if (userObj != null) {
                    confirmDialog.setTopText(FamilyMemberActivity.this.getString(R.string.hint));
                    confirmDialog.setIvShowing(false);
                    String str = String.format(FamilyMemberActivity.this.getString(R.string.del_user), userObj.getRealName());
                    confirmDialog.setTv(str);
                    // The user travels with the dialog and comes back as obj in confirmListener,
                    // so no separate field tracks the pending deletion.
                    confirmDialog.setReturnObj(userObj);
                    confirmDialog.show();
                }
            }
        });
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    private NormalDialog.OnNotarizeListener confirmListener = new NormalDialog.OnNotarizeListener() {
        @Override
        public void onNotarize(boolean isConfirm, Object obj) {
            // Cancelling, or a missing object, leaves the list untouched.
            if (isConfirm && obj != null) {
                presenter.delUser((UserBase)obj);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_back_iv:
                // Back closes the screen directly, with no save step.
                finish();
                break;
            case R.id.id_top_iv:
            case R.id.id_top_right_ll:
                /** 判断家庭用户总数达到16人提示 **/
                if(recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() < 16){
                    AddMemberActivity.goActivity(this);
                }else{
                    ToastUtil.showToast(R.string.menberuserfulltip);
                }
                break;
        }
    }
}
