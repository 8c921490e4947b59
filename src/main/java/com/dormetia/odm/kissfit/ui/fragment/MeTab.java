/*
 * Profile and settings tab showing the current user's avatar, name, sex icon and weight unit, with
 * entries for editing, family members, about and logout. The layout is inflated once, and views
 * are found and listeners bound only then. onClick routes each tapped entry by view id to an
 * activity, the photo picker, the unit wheel or the logout dialog. The MePresenter from
 * setupPresenter fills the views through the MeView methods, and onResumeLoad asks it to refresh.
 * A unit change is written to the local user record, posted on the event bus, passed to the
 * presenter and sent to the scale over Bluetooth.
 */
package com.dormetia.odm.kissfit.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.EnumWeightUnit;
import com.dormetia.odm.kissfit.common.EventMessages;
import com.dormetia.odm.kissfit.common.UmengReporter;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.activity.AboutKissFitActivity;
import com.dormetia.odm.kissfit.ui.activity.EditInformationActivity;
import com.dormetia.odm.kissfit.ui.activity.FamilyMemberActivity;
import com.dormetia.odm.kissfit.ui.activity.LoginActivity;
import com.dormetia.odm.kissfit.ui.basic.BaseFragment;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.main.MePresenter;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.dormetia.odm.kissfit.ui.view.MeView;
import com.dormetia.odm.kissfit.ui.widget.widget.LoadingUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.FenvatiaDraweeView;
import com.dormetia.odm.kissfit.ui.widget.widget.dialog.NormalDialog;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.height.WheelPopup;
import com.dormetia.photopicker.PhotoPicker;
import com.dormetia.photopicker.listener.OnTakePhotoListener;
import com.fenvatia.blesdk.bluetooh.BleUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MeTab extends BaseFragment implements View.OnClickListener, MeView {

    protected FrameLayout avatarLayout;
    protected TextView nameView;
    protected TextView unitView;
    protected LinearLayout weightUnitsLayout;//重量单位
    protected LinearLayout familyLayout;//家庭成员
    protected LinearLayout aboutLayout;//关于我们
    protected LinearLayout logoutLayout;//退出登录
    protected FenvatiaDraweeView avatarView;//用户头像
    protected FenvatiaDraweeView sexView;
    protected FenvatiaDraweeView editView;


    private long lastTime = 0;
    private NormalDialog logoutDialog = null;
    private MePresenter mePresenter;


    /**
     * Must run after findViews, which creates logoutDialog. Confirming logout sends two analytics
     * events, deletes the current user, closes activities through closeProgressActivity(false) and
     * opens the login screen; cancelling does nothing.
     */
    private void bindListeners() {
        logoutLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        logoutDialog.setOnBtnClickResultListener(new NormalDialog.OnNotarizeListener() {
            @Override
            public void onNotarize(boolean result, Object args) {
                if (result) {
                    UmengReporter.umengClickReport(MainApplication.mContext, "c_set_logout");
                    UmengReporter.umengClickReport(MainApplication.mContext, "c_set_logout_sure");
                    UserManager.getInstance().deleteCurrentUser();
                    MainApplication.closeProgressActivity(false);
                    LoginActivity.startActivity(getContext());
                }
            }
        });
    }


    /**
     * Also builds the logout dialog without an image and with the divider line, and wires the
     * edit, family and unit entries; the remaining click listeners are set in bindListeners.
     */
    private void findViews(View contentView) {
        avatarLayout = (FrameLayout) contentView.findViewById(R.id.avatar_fl);
        nameView = (TextView) contentView.findViewById(R.id.name_tv);
        unitView = (TextView) contentView.findViewById(R.id.unit_tv);
        weightUnitsLayout = (LinearLayout) contentView.findViewById(R.id.weight_units_ll);
        familyLayout = (LinearLayout) contentView.findViewById(R.id.family_members_ll);
        aboutLayout = (LinearLayout) contentView.findViewById(R.id.about_us_ll);
        logoutLayout = (LinearLayout) contentView.findViewById(R.id.logout_ll);
        avatarView= (FenvatiaDraweeView) contentView.findViewById(R.id.avatar_iv);
        sexView= (FenvatiaDraweeView) contentView.findViewById(R.id.sex_iv);
        editView= (FenvatiaDraweeView) contentView.findViewById(R.id.edit_iv);
        logoutDialog = new NormalDialog(getContext());
        logoutDialog.setIvShowing(false);
        logoutDialog.setLineShowing(true);
        logoutDialog.setTopText(getContext().getString(R.string.tip));
        logoutDialog.setTv(getContext().getString(R.string.exit_login));
        logoutDialog.setOkTv(getContext().getString(R.string.sure));

        editView.setOnClickListener(this);
        familyLayout.setOnClickListener(this);
        weightUnitsLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views whose id has no case, such as the name text, do nothing when clicked.
        switch (v.getId()) {
            case R.id.avatar_iv:
                showPhotoPicker();
                break;
            case R.id.edit_iv:
                EditInformationActivity.goActivity(getContext());
                break;
            case R.id.weight_units_ll:
                showUnitDialog();
                break;
            case R.id.family_members_ll:
                FamilyMemberActivity.goActivity(getContext());
                break;
            case R.id.about_us_ll:
                AboutKissFitActivity.startActivity(getContext());
                break;
            case R.id.logout_ll:
                logoutDialog.show();
                break;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Finding and binding happen only on first inflation, so a recreated view keeps its single
        // set of listeners.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_me, null);
            findViews(contentView);
            bindListeners();
        }
        return contentView;
    }

    @Override
    public void onResumeLoad() {
        // mePresenter stays null until setupPresenter has run, so an earlier call is skipped.
        if (mePresenter != null) {
            mePresenter.refreshUserInfo();
        }
    }

    @Override
    public BasePresenter setupPresenter() {
        mePresenter = new MePresenter(this);
        return mePresenter;
    }

    @Override
    public void setupViews() {

    }

    @Override
    public void showAvatar(int resId) {
        avatarView.displayImage(resId);
    }

    @Override
    public void showAvatar(String avatarUrl, int placeHolder, int errorDrawable) {
        avatarView.setPlaceholderImage(placeHolder);
        avatarView.setFailureImage(errorDrawable);
        avatarView.displayImage(avatarUrl);
    }

    @Override
    public void showAvatarWithListener(String avatarUrl, int placeHolder, int errorDrawable) {
        // A null URL means there is no new image to show, so only the loading indicator is hidden.
        // Otherwise it is hidden once the download finishes, whether it succeeded or not. The
        // uploaded toast shows only on success.
        if (avatarUrl == null) {
            LoadingUtil.hideLoading();
        } else {
            avatarView.displayImage(avatarUrl, placeHolder, errorDrawable, new FenvatiaDraweeView.ImageDownloadCallback() {
                @Override
                public void onImageDownloadComplete(boolean result) {
                    if (result) {
                        ToastUtil.showToast(getContent().getString(R.string.ym_tip_photo_is_uploaded));
                    }
                    LoadingUtil.hideLoading();
                }
            });
        }

    }

    public void showPhotoPicker() {
        // The picker allows one photo in a four-column grid, with the given size and height limits
        // passed to it.
        PhotoPicker.builder().setPhotoCount(1).setGridColumnCount(4)
                .setMaxSize(25600).setMaxHeight(320).
                setTakePhotoComponent(new OnTakePhotoListener() {

                    @Override
                    public void onTakeResult(ArrayList<String> paths) {
                        // A null or empty result is ignored; only the first path is sent to the
                        // presenter for upload.
                        if (paths != null && paths.size() > 0) {
                            mePresenter.updateAvatar(paths.get(0));
                        }
                    }
                }).start(getActivity());
    }

    @Override
    public void showSexIcon(int resId) {
        sexView.displayImage(resId);
    }

    public void showUnitDialog() {
        // The wheel always offers exactly two rows, kilograms first and pounds second.
        List<WheelPopup.SelectableItem> items = new ArrayList<>();
        WheelPopup.SelectableItem kgItem = new WheelPopup.SelectableItem();
        kgItem.setId(EnumWeightUnit.UNIT_KG.getVal());
        kgItem.setText(EnumWeightUnit.UNIT_KG.getName());
        items.add(kgItem);
        WheelPopup.SelectableItem lbItem = new WheelPopup.SelectableItem();
        lbItem.setId(EnumWeightUnit.UNIT_LB.getVal());
        lbItem.setText(EnumWeightUnit.UNIT_LB.getName());
        items.add(lbItem);
        UserBase userBase = UserManager.getInstance().getCurrentUser();
        // Row 0 is preselected when the user's unit equals the kilogram id; any other unit value
        // preselects the pounds row.
        int index = userBase.getUnit() == kgItem.getId() ? 0 : 1;
        WheelPopup weightPopup = new WheelPopup(getContent(), items, index);
        // Measuring with 0, 0 (unspecified in both directions) gives the popup's natural height,
        // which offsets it upward by its own height when shown at the bottom of the content view.
        weightPopup.getPopupWindow().getLayout().measure(0, 0);
        int height = weightPopup.getPopupWindow().getLayout().getMeasuredHeight();
        weightPopup.getPopupWindow().showBottom(getContentView(), 0, -height);
        weightPopup.setTitle(getString(R.string.ym_setting_unit));
        weightPopup.setValueText(EnumWeightUnit.get(userBase.getUnit()).getName());
        weightPopup.setInputListener(new WheelPopup.OnItemSelectedListener() {
            @Override
            public void selectedItem(WheelPopup.SelectableItem item) {
                // The label updates on every selection, but the saving steps below run only when
                // the chosen unit differs from the stored one.
                unitView.setText(item.getText());
                UserBase userBase = UserManager.getInstance().getCurrentUser();
                if (userBase.getUnit() != item.getId()) {
                    // The record is marked unsynced before saving, so the unit change is still
                    // seen as not yet uploaded. The id is narrowed to short for storage.
                    userBase.setSyncCloud(false);
                    userBase.setUnit((short) item.getId());
                    UserQuery userQuery = new UserQuery();
                    userQuery.update(userBase);
                    UserManager.getInstance().setCurrentUser(userBase);
                    // After the local update, a LogoutEvent is posted, the presenter gets the
                    // changed user, and the current user's Bluetooth record is sent to the scale
                    // through BleUtils.
                    EventBus.getDefault().post(new EventMessages.LogoutEvent());
                    mePresenter.updateUserInfo(userBase);
                    BleUtils.setUserUnitByBle(getContext(), null, UserManager.getInstance().getCurrentUser().getBleUserbase());
                }
            }
        });
    }

    @Override
    public void showUnitText(String unit) {
        this.unitView.setText(unit);
    }

    @Override
    public void showUserName(String userName) {
        this.nameView.setText(userName);
    }

}
