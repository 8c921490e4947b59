/*
 * Lets the current user edit name, height, age and avatar, while UserInfoPresenter does the saving
 * and the upload. setupViews fills the views from UserManager's current user. It keeps the height
 * in centimetres plus a unit flag, and keeps an age plus a year-then-0101 birthday string, in
 * fields. Tapping height or age opens a bottom picker, and each pick is applied to those fields
 * only after the user presses the button of a one-button dialog. Pressing back writes the fields
 * into the user object and sends it to the presenter; avatar picks go through PhotoPicker and come
 * back through the showAvatar callbacks.
 */
package com.dormetia.odm.kissfit.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.UmengReporter;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.common.util.CommonUtil;
import com.dormetia.odm.kissfit.common.util.SystemUtil;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BasicActivity;
import com.dormetia.odm.kissfit.ui.view.EditInformationView;
import com.dormetia.odm.kissfit.ui.main.UserInfoPresenter;
import com.dormetia.odm.kissfit.ui.widget.widget.LoadingUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.TopNavigation;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.FenvatiaDraweeView;
import com.dormetia.odm.kissfit.ui.widget.widget.dialog.YesNoDialog;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.height.BirthdayPicker;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.height.HeightPicker;
import com.dormetia.photopicker.PhotoPicker;
import com.dormetia.photopicker.listener.OnTakePhotoListener;

import java.util.ArrayList;
import java.util.Calendar;

public class EditInformationActivity extends BasicActivity implements EditInformationView {
    private UserInfoPresenter presenter;
    protected FenvatiaDraweeView avatarView;
    protected LinearLayout avatarLayout;
    protected EditText nameEdit;
    protected TextView heightText;
    protected TextView birthdayText;
    /**
     * Reference obtained from UserManager in loadUserInfo; onBackPressed and the avatar callbacks
     * change it in place before it reaches the presenter.
     */
    private UserBase user;

    private Context context = null;
    private LinearLayout mainLayout = null;
    private TopNavigation topNavigation = null;

    private HeightPicker heightPopup = null;
    /**
     * Display unit for height: true shows centimetres, false shows feet and inches. onBackPressed
     * saves it as the user's height unit.
     */
    private boolean isCmUnit = false;
    /**
     * Height is kept in centimetres whichever unit is shown, because both picker callbacks store
     * the cm value they receive.
     */
    private int height = 0;

    private BirthdayPicker birthdayPopup = null;
    /**
     * Fallback age used to derive a birth year when the stored birthday has fewer than six digits;
     * afterwards it holds the computed or picked age.
     */
    private int age = 25;
    /**
     * Year digits followed by 0101, parsed back to an int in onBackPressed, so it must stay all
     * digits.
     */
    private String birthdayDate = null;

    /**
     * Must run before loadUserInfo and bindListeners, which both use these views.
     */
    private void initViews() {
        avatarView = (FenvatiaDraweeView) findViewById(R.id.user_avatar_iv);
        avatarLayout = (LinearLayout) findViewById(R.id.user_avatar_ll);
        nameEdit = (EditText) findViewById(R.id.id_name_et);

        heightText = (TextView) findViewById(R.id.id_height_val_tv);

        birthdayText = (TextView) findViewById(R.id.id_birthday_val_tv);

        mainLayout = (LinearLayout) findViewById(R.id.id_main_layout);
    }

    private void setHeight(int height) {
        this.height = height;
    }

    /**
     * Needs context set and the views found first; reads the current user and renders name,
     * height, age and avatar from it.
     */
    private void loadUserInfo() {
        user = UserManager.getInstance().getCurrentUser();

        nameEdit.setText(user.getRealName());

        int height = user.getHeight();
        isCmUnit = user.getHeightUnit() == UserBase.HEIGHT_UNIT_CM;//1 cm ,2 foot
        if (isCmUnit) {
            heightText.setText(String.valueOf(user.getHeight()) + getString(R.string.guideBodyCm));
        } else {
            int feet = 0;
            int inches = 0;
            // Between 120 and 213 cm the height is split into whole feet and rounded inches: 175
            // cm gives 5 feet (175/30.48 = 5.74), then rint(22.6/2.54) = 9 inches, shown as 5'
            // 9''. A rounded 12 rolls over: 182 cm first gives 5 ft 12 in, which becomes 6' 0''.
            if (height > 120 && height < 213) {
                feet = (int) (height / 30.48);
                inches = (int) Math.rint((height - feet * 30.48) / 2.54); // 2.54cm 一英寸
                if (inches == 12) {
                    feet++;
                    inches = 0;
                }
            } else if (height <= 120) {
                feet = 4;
                inches = 0;
            } else {
                feet = 6;
                inches = 11;
            }
            heightText.setText(feet + "' " + inches + "'' " + context.getResources().getString(R.string.guideBodyFt));
        }


        // The birthday is read as digits whose first four are the year. Month and day are dropped,
        // and birthdayDate is rebuilt as that year followed by 0101. Without one (fewer than six
        // digits), the year is the one that gives the default age.
        String birthdayStr = String.valueOf(user.getBirthday());
        // Puts the cm height into the field that seeds the height picker and is saved on back.
        this.height = user.getHeight();
        String birthYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - age);
        if (birthdayStr.length() >= 6) {
            birthYear = birthdayStr.substring(0, 4);
        }
        // Current year minus birth year; with the fallback year this gives back the default age of
        // 25.
        age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthYear);
        birthdayDate = birthYear + "0101";
        birthdayText.setText(String.valueOf(age));


        // With no avatar URL, a bundled drawable chosen by the user's sex is shown instead.
        if (CommonUtil.isNull(user.getAvatarUrl())){
            avatarView.displayImage((user.getSex() == UserBase.FEMALE) ? R.drawable.woman_normal : R.drawable.man_normal);
        } else {
            avatarView.displayImage(user.getAvatarUrl());
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_back_iv:
                    onBackPressed();
                    break;
                case R.id.user_avatar_iv:
                case R.id.user_avatar_ll:
                    showPhotoPicker();
                    break;
                case R.id.id_height_val_tv:
                    // Hides the keyboard of the name field so it does not cover the bottom popup.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

                    // A new picker is built on each tap and seeded with the current cm height and
                    // unit, so it opens at the value shown.
                    heightPopup = new HeightPicker(EditInformationActivity.this, height, isCmUnit);
                    heightPopup.createPopupWindow(EditInformationActivity.this);
                    heightPopup.setInputListener(heightListener);
                    // Measuring with unspecified specs gives the content height before the popup
                    // is shown; its negative is the vertical offset passed to showBottom against
                    // mainLayout.
                    heightPopup.getPopupWindow().getLayout().measure(0, 0);
                    int popHeight = heightPopup.getPopupWindow().getLayout()
                            .getMeasuredHeight();//但是无法测量出popupWindow"占用高度",除非已经show之后
                    heightPopup.getPopupWindow().showBottom(mainLayout, 0, -popHeight);
                    break;
                case R.id.id_birthday_val_tv:
                    InputMethodManager imm1 = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                    imm1.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);

                    // Seeded with the current age rather than a date; the picker reports an age
                    // back through birthdayListener.
                    birthdayPopup = new BirthdayPicker(EditInformationActivity.this, age);
                    birthdayPopup.createPopupWindow(EditInformationActivity.this);
                    birthdayPopup.setOnBirthdayListener(birthdayListener);
                    birthdayPopup.getBirthdayPopupWindow().getLayout().measure(0, 0);
                    int size = birthdayPopup.getBirthdayPopupWindow().getLayout()
                            .getMeasuredHeight();//但是无法测量出popupWindow"占用高度",除非已经show之后
                    birthdayPopup.getBirthdayPopupWindow().showBottom(mainLayout, 0, -size);
                    break;
            }
        }
    };

    private BirthdayPicker.OnBirthdayListener birthdayListener = new BirthdayPicker.OnBirthdayListener() {
        @Override
        public void onBirthdayData(final int age) {
            // Under 18 a different warning text is used; either way the age is applied only when
            // the dialog button is pressed.
            String message = context.getString(R.string.settingEditData_change_age_or_height);
            if (age < 18) {
                message = context.getString(R.string.settingEditData_change_age_blow_18);
            }
            showDialog(message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    birthdayText.setTextColor(context.getResources().getColor(R.color.item_text_color));
                    String data = null;
                    // Ages below 10 are zero-padded, so 7 is shown as 07.
                    if (age < 10) {
                        data = "0" + age;
                    } else {
                        data = String.valueOf(age);
                    }
                    birthdayText.setText(data);
                    EditInformationActivity.this.age = age;
                    // The new birthday keeps only a year, the current year minus the age followed
                    // by 0101, so any stored month and day are lost.
                    int birthYear = Calendar.getInstance().get(Calendar.YEAR);
                    birthdayDate = String.valueOf(birthYear - EditInformationActivity.this.age) + "0101";
                }
            });
        }
    };

    private HeightPicker.OnHeightChangeListener heightListener = new HeightPicker.OnHeightChangeListener() {
        @Override
        public void selectedCm(final int cm) {
            String message = "" + context.getText(R.string.settingEditData_change_age_or_height);

            showDialog(message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditInformationActivity.this.isCmUnit = true;
                    setHeight(cm);
                    heightText.setTextColor(context.getResources().getColor(R.color.item_text_color));
                    heightText.setText(EditInformationActivity.this.height + context.getResources().getString(R.string.guideBodyCm));
                }
            });
        }

        @Override
        public void selectedFt(final int cm, final int feet, final int inches) {
            String message = "" + context.getText(R.string.settingEditData_change_age_or_height);

            showDialog(message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditInformationActivity.this.isCmUnit = false;
                    setHeight(cm);
                    heightText.setTextColor(context.getResources().getColor(R.color.item_text_color));
                    heightText.setText(feet + "' " + inches + "'' " + context.getResources().getString(R.string.guideBodyFt));
                }
            });
        }
    };

    private void bindListeners() {
        avatarView.setOnClickListener(onClickListener);
        avatarLayout.setOnClickListener(onClickListener);
        topNavigation.setOnClickListener(onClickListener);
        heightText.setOnClickListener(onClickListener);
        birthdayText.setOnClickListener(onClickListener);
    }

    public static void goActivity(Context context){
        // Reports the click event before starting the screen.
        UmengReporter.umengClickReport(MainApplication.mContext,"c_set_ziliao");
        context.startActivity(new Intent(context, EditInformationActivity.class));
    }

    @Override
    public int getRootViewId() {
        return R.layout.activity_edit_information;
    }

    @Override
    public void onBackPressed() {
        // Saves only when the trimmed name is non-empty; otherwise a toast is shown and nothing is
        // written to the user.
        String name = nameEdit.getText().toString().trim();
        if ((name != null) && (!name.equals(""))) {
            user.setRealName(name);
            user.setHeight(height);
            if (isCmUnit) {
                user.setHeightUnit(UserBase.HEIGHT_UNIT_CM);
            } else {
                user.setHeightUnit(UserBase.HEIGHT_UNIT_FT);
            }

            // Relies on birthdayDate having been set by loadUserInfo or by the birthday dialog.
            user.setBirthday(Integer.parseInt(birthdayDate));

            presenter.updateUserInfo(user, true);
        } else {
            ToastUtil.showToast(getString(R.string.ym_name_not_null));
        }
    }

    @Override
    public BasePresenter setupPresenter() {
        presenter = new UserInfoPresenter(this);
        return presenter;
    }

    @Override
    public void setupViews() {
        // context is set first because loadUserInfo and the listeners read it, and topNavigation
        // must be assigned before bindListeners uses it.
        context = this;
        topNavigation = getTopNavigation();
        topNavigation.onTitleShowMode(1);
        topNavigation.setBackground(getResources().getColor(R.color.main_bg_color));
        topNavigation.onShowBackWord(getString(R.string.ym_setting_edit_ttitle));
        initViews();
        loadUserInfo();
        bindListeners();
    }

    @Override
    public void showAvatar(String avatarUrl, int width, int height) {
        avatarView.displayImage(avatarUrl, width, height);
        // Updates the in-memory user so that a later save on back carries the new avatar URL.
        user.setAvatarUrl(avatarUrl);
    }

    @Override
    public void showAvatarWithListener(String avatarUrl, int width, int height) {
        // A null URL only ends the loading indicator. Otherwise the indicator is hidden when the
        // download finishes, with a toast only on success.
        if (avatarUrl == null) {
            LoadingUtil.hideLoading();
        } else {
            avatarView.displayImage(avatarUrl, width, height, new FenvatiaDraweeView.ImageDownloadCallback() {
                @Override
                public void onImageDownloadComplete(boolean success) {
                    if (success) {
                        ToastUtil.showToast(getContent().getString(R.string.ym_tip_photo_is_uploaded));
                    }
                    LoadingUtil.hideLoading();
                }
            });
            // Set right away, before the image download reports back.
            user.setAvatarUrl(avatarUrl);
        }
    }

    /**
     * Shows a message with a single button that cannot be dismissed by touching outside; pressing
     * the button dismisses the dialog and then runs listener, where callers apply their pending
     * change.
     */
    public void showDialog(String message, final DialogInterface.OnClickListener listener){
        YesNoDialog dialog = new YesNoDialog(context, message);
        dialog.setTitleVisible(false)
                .setBtnNoVisible(false)
                .setBtnYesText(context.getString(R.string.settingEditData_change_tip_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onClick(dialog, which);
                    }
                });
        TextView messageView = (TextView) dialog.getMessageView();
        messageView.setTextColor(context.getResources().getColor(R.color.gray_text));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
        messageView.setPadding(0, SystemUtil.dp2px(15f), 0, SystemUtil.dp2px(7f));
        LinearLayout.LayoutParams  lp = (LinearLayout.LayoutParams) messageView.getLayoutParams();
        lp.width = SystemUtil.dp2px(224f);
        lp.leftMargin = SystemUtil.dp2px(16f);
        lp.rightMargin = SystemUtil.dp2px(16f);
        messageView.setLayoutParams(lp);
        messageView.setLineSpacing(SystemUtil.dp2px(8f),1f);

        TextView yesBtnView = (TextView) dialog.getYesBtnView();
        yesBtnView.setTextColor(Color.parseColor("#ff1352e2"));
        yesBtnView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Lets the user pick one photo; the first returned path goes to presenter.updateAvatar, and a
     * null or empty result does nothing.
     */
    public void showPhotoPicker(){
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setGridColumnCount(4)
                .setMaxSize(25600)
                .setMaxHeight(320)
                .setTakePhotoComponent(new OnTakePhotoListener() {
                    @Override
                    public void onTakeResult(ArrayList<String> photos) {
                        if (photos != null && photos.size() > 0) {
                            presenter.updateAvatar(photos.get(0));
                        }
                    }
                })
                .start(this);
    }
}
