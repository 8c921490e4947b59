/*
 * Form screen that collects a new family member's sex, name, height, age and relationship, then
 * hands a UserBase to AddUserPresenter and sends the current user to the scale over Bluetooth.
 * Each field is filled through its own picker. The height and age wheels report back through
 * heightListener and birthdayListener, and the relationship wheel reports through an inline
 * listener. All of them write shared fields that the add button later validates. setupViews must
 * run before any click, because it looks up the views, registers this activity as their click
 * listener and seeds defaults: male sex, relationship 88 and a feet-and-inches height hint.
 */
package com.dormetia.odm.kissfit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.CommonUtil;
import com.dormetia.odm.kissfit.common.EnumWeightUnit;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BasicActivity;
import com.dormetia.odm.kissfit.ui.main.AddUserPresenter;
import com.dormetia.odm.kissfit.ui.view.AddMemberView;
import com.dormetia.odm.kissfit.ui.widget.widget.LoadingUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.TopNavigation;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.height.BirthdayPicker;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.height.HeightPicker;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.height.WheelPopup;
import com.fenvatia.blesdk.bluetooh.BleUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class AddMemberActivity extends BasicActivity implements View.OnClickListener, AddMemberView {

    protected ImageView manSexIv;
    protected TextView manNameTv;
    protected ImageView womanSexIv;
    protected TextView womanNameTv;
    protected EditText nameEt;
    protected TextView heightValTv;
    protected TextView birthdayValTv;
    protected TextView relationshipTv;
    protected LinearLayout relationshipLl;
    private TopNavigation topNavigation = null;
    private ImageView manImage = null;
    private ImageView womanImage = null;
    private TextView manLabel = null;
    private TextView womanLabel = null;
    private Button addBtn = null;
    private HeightPicker heightPicker = null;
    /**
     * Set by whichever height wheel callback fired last, and used as the height unit on save.
     */
    private boolean isCmUnit = false; // 是否公制单位
    private BirthdayPicker birthdayPicker = null;
    /**
     * Age in years from the age wheel; 25 is the value the wheel opens at until one is picked.
     */
    private int age = 25;
    /**
     * Stays 0 only until setupViews calls setSex(true).
     */
    private int sex = 0; // 性别：男为1，女为2;
    private String memberName = null; // 昵称
    /**
     * Value the height wheel opens at and the source for the feet hint; both height callbacks
     * overwrite it.
     */
    private int heightCm = 175; // 默认身高(默认为5.9)
    /**
     * Zero means no height has been picked yet, and the save check relies on this.
     */
    private int selectedHeight = 0; // 选中身高
    /**
     * Year digits followed by 0101, built from age; it stays null until the age wheel reports,
     * which the save check tests.
     */
    private String birthday = null; // 出生日期
    /**
     * -1 means not chosen, but setupViews replaces it with 88 before any click.
     */
    private int relationshipId = -1;
    private String relationshipText = "";
    private AddUserPresenter presenter;

    /**
     * Age wheel callback: shows the age zero-padded to two digits (7 shows as 07) and stores it.
     * It then derives birthday as the current year minus age followed by 0101, so only the year
     * carries information.
     */
    private BirthdayPicker.OnBirthdayListener birthdayListener = new BirthdayPicker.OnBirthdayListener() {
        @Override
        public void onBirthdayData(int data) {
            birthdayValTv.setTextColor(getResources().getColor(R.color.item_text_color));
            String ageText = null;
            if (data < 10) {
                ageText = "0" + data;
            } else {
                ageText = String.valueOf(data);
            }
            birthdayValTv.setText(String.valueOf(ageText));
            age = data;
            int year = Calendar.getInstance().get(Calendar.YEAR);
            birthday = String.valueOf(year - age) + "0101";
        }
    };
    /**
     * Both callbacks store the same reported value into selectedHeight and heightCm and differ
     * only in the unit flag and the display text. The feet callback shows, for example, 5' 9''
     * followed by the ft string.
     */
    private HeightPicker.OnHeightChangeListener heightListener = new HeightPicker.OnHeightChangeListener() {
        @Override
        public void selectedCm(int data) {
            isCmUnit = true;
            selectedHeight = data;
            heightCm = data;
            heightValTv.setTextColor(getResources().getColor(R.color.item_text_color));
            heightValTv.setText(String.valueOf(selectedHeight)
                    + getResources().getString(R.string.guideBodyCm));
        }

        @Override
        public void selectedFt(int data, int feet, int inch) {
            isCmUnit = false;
            selectedHeight = data;
            heightCm = data;
            heightValTv.setTextColor(getResources().getColor(R.color.item_text_color));
            heightValTv.setText(feet + "' " + inch + "'' "
                    + getResources().getString(R.string.guideBodyFt));
        }
    };

    /**
     * Converts centimetres to feet and inches for the hint, using 30.48 cm per foot and rounding
     * the remainder to the nearest inch. For 175 cm, 175/30.48 = 5.74 gives 5 ft, then (175 -
     * 152.4)/2.54 = 8.9 rounds to 9 in. The hint is set only when the heightCm field lies strictly
     * between 120 and 213.
     */
    private void setHeightHint(int cmHeight) {
        int inch = 0;
        int feet = 0;
        if (heightCm > 120 && heightCm < 213) {
            feet = (int) (heightCm / (2.54 * 12));
            inch = (int) Math.rint((heightCm - feet * (2.54 * 12)) / 2.54);

            if (cmHeight > 120 && cmHeight < 213) {
                feet = (int) (cmHeight / (2.54 * 12));
                inch = (int) Math.rint((cmHeight - feet * (2.54 * 12)) / 2.54);
                // Rounding can reach a full foot: 182 cm gives 5 ft and 11.65 in, which rounds to
                // 12, so it is shown as 6' 0''.
                if (inch == 12) {
                    feet = feet + 1;
                    inch = 0;
                }
            } else if (heightCm <= 120) {
                feet = 4;
                inch = 0;
            } else {
                feet = 6;
                inch = 11;
            }

            heightValTv.setHint(feet + "' " + inch + "'' "
                    + getString(R.string.guideBodyFt));
        }

    }

    /**
     * Highlights the chosen sex's icon and label and dims the other. It records UserBase.MALE or
     * FEMALE in sex, which the save check requires to be non-zero.
     */
    private void setSex(boolean isMan) {
        if (isMan) {
            manImage.setImageResource(R.drawable.man);
            womanImage.setImageResource(R.drawable.woman_normal);
            manLabel.setTextColor(getResources()
                    .getColor(R.color.item_text_to_color1));
            womanLabel.setTextColor(getResources()
                    .getColor(R.color.item_text_to_color));
            sex = UserBase.MALE;
        } else {
            manImage.setImageResource(R.drawable.man_normal);
            womanImage.setImageResource(R.drawable.woman);
            manLabel.setTextColor(getResources()
                    .getColor(R.color.item_text_to_color));
            womanLabel.setTextColor(getResources()
                    .getColor(R.color.item_text_to_color2));
            sex = UserBase.FEMALE;
        }
    }

    /**
     * Starts the screen with no extras; all defaults come from the field initialisers and
     * setupViews.
     */
    public static void goActivity(Context context) {
        Intent intent = new Intent(context, AddMemberActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getRootViewId() {
        return R.layout.activity_add_member;
    }

    @Override
    public void onClick(View v) {
        // Single handler for the sex icons and labels, the relationship row, the save button, the
        // back icon of the top navigation, and the height and age values.
        switch (v.getId()) {
            case R.id.id_sex_man_iv: // 男生
            case R.id.id_man_name_tv: // 男生
                setSex(true);
                break;
            case R.id.id_sex_woman_iv: // 女生
            case R.id.id_woman_name_tv: // 女生
                setSex(false);
                break;
            case R.id.user_relationship_ll:// 关系
                showRelationshipDialog();
                break;
            case R.id.add_btn:// 保存
                // Save validates sex, then name (trimmed, so blank input fails), height, birthday
                // and relationship. It stops at the first missing field with a toast, before the
                // loading indicator appears.
                memberName = nameEt.getText().toString().trim();
                if (sex == 0){
                    ToastUtil.showToast(getString(R.string.ym_sex_not_null));
                    return;
                }
                if (memberName == null || memberName.equals("")) {
                    ToastUtil.showToast(getString(R.string.ym_name_not_null));
                    return;
                }
                if (selectedHeight == 0) {
                    ToastUtil.showToast(getString(R.string.ym_height_not_null));
                    return;
                }
                if (birthday == null) {
                    ToastUtil.showToast(getString(R.string.ym_age_not_null));
                    return;
                }

                if (relationshipId == -1) {
                    ToastUtil.showToast(getString(R.string.ym_relationship_not_null));
                    return;
                }
                LoadingUtil.showLoading(this, getString(R.string.loading));
                // Height is saved as the value the wheel reported, with the unit taken from
                // isCmUnit. The weight unit is always set to pounds, and the member is linked to
                // the main user's id.
                UserBase user = new UserBase();
                user.setSex((short) sex);
                user.setRealName(memberName);
                user.setHeight(selectedHeight);
                user.setHeightUnit(isCmUnit ? UserBase.HEIGHT_UNIT_CM : UserBase.HEIGHT_UNIT_FT);// 1公制,2市制
                user.setBirthday(Integer.parseInt(birthday));// 出生日期
                user.setUnit((short) EnumWeightUnit.UNIT_LB.getVal());
                user.setRelevanceName((short) relationshipId);
                user.setPUId(UserManager.getInstance().getMainUserId());
                // The presenter receives the new member. Right after, the current user, not the
                // new member, is sent to the scale with no completion callback.
                presenter.addUser(user);
                // 通过蓝牙同步当前用户
                BleUtils.setCurrentUserByBle(getApplicationContext(), null,
                        true, UserManager.getInstance().getCurrentUser()
                                .getBleUserbase());
                break;
            case R.id.id_back_iv:
                finish();
                break;
            case R.id.id_height_val_tv: // 身高
                {
                    // Hides the keyboard from the name field first, then builds a fresh picker
                    // opened at heightCm in the last used unit. The layout is measured
                    // unconstrained so its height is known, and that height is passed negated as
                    // the vertical offset to showBottom.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEt.getWindowToken(), 0); // 强制隐藏键盘
                    heightPicker = new HeightPicker(getApplicationContext(), heightCm, isCmUnit);
                    heightPicker.setInputListener(heightListener);
                    heightPicker.createPopupWindow(getApplicationContext());

                    heightPicker.getPopupWindow().getLayout().measure(0, 0);
                    int height = heightPicker.getPopupWindow().getLayout().getMeasuredHeight();

                    heightPicker.getPopupWindow().showBottom(getContentView(), 0, -height);
                }

                break;
            case R.id.id_birthday_val_tv: // 年龄
                // Same popup sequence as for height, with the wheel opened at the current age.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEt.getWindowToken(), 0); // 强制隐藏键盘

                birthdayPicker = new BirthdayPicker(getApplicationContext(), age);
                birthdayPicker.setOnBirthdayListener(birthdayListener);
                birthdayPicker.createPopupWindow(getApplicationContext());

                birthdayPicker.getBirthdayPopupWindow().getLayout().measure(0, 0);
                int height = birthdayPicker.getBirthdayPopupWindow().getLayout().getMeasuredHeight();

                birthdayPicker.getBirthdayPopupWindow().showBottom(getContentView(), 0, -height);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides any loading indicator left from a save once the screen is destroyed.
        LoadingUtil.hideLoading();
    }

    @Override
    public void setBtnEnable(boolean enable) {
        addBtn.setEnabled(enable);
    }

    @Override
    public BasePresenter setupPresenter() {
        // Kept in a field because the save branch calls it directly.
        presenter = new AddUserPresenter(this);
        return presenter;
    }

    @Override
    public void setupViews() {
        // Top navigation clicks go to onClick, which finishes on the back icon.
        topNavigation = getTopNavigation();
        topNavigation.onTitleShowMode(1);
        topNavigation.setBackground(getResources().getColor(R.color.main_bg_color));
        topNavigation.onShowBackWord(getString(R.string.ym_add_user_title));
        topNavigation.setOnClickListener(this);

        manSexIv = (ImageView) findViewById(R.id.id_sex_man_iv); // 男生图片
        manNameTv = (TextView) findViewById(R.id.id_man_name_tv); // 男生名字
        womanSexIv = (ImageView) findViewById(R.id.id_sex_woman_iv); // 女生图片
        womanNameTv = (TextView) findViewById(R.id.id_woman_name_tv); // 女生名字

        nameEt = (EditText) findViewById(R.id.id_name_et); // 昵称
        heightValTv = (TextView) findViewById(R.id.id_height_val_tv); // 身高
        birthdayValTv = (TextView) findViewById(R.id.id_birthday_val_tv); // 生日
        relationshipTv = (TextView) findViewById(R.id.user_relationship_tv);
        relationshipLl = (LinearLayout) findViewById(R.id.user_relationship_ll);
        addBtn = (Button) findViewById(R.id.add_btn);// 添加
        relationshipLl.setOnClickListener(this);

        // These look up the same views as manSexIv, manNameTv, womanSexIv and womanNameTv; setSex
        // and the click wiring use these copies.
        manImage = (ImageView) findViewById(R.id.id_sex_man_iv);
        womanImage = (ImageView) findViewById(R.id.id_sex_woman_iv);
        manLabel = (TextView) findViewById(R.id.id_man_name_tv);
        womanLabel = (TextView) findViewById(R.id.id_woman_name_tv);

        manImage.setOnClickListener(this);
        womanImage.setOnClickListener(this);
        manLabel.setOnClickListener(this);
        womanLabel.setOnClickListener(this);
        heightValTv.setOnClickListener(this);
        birthdayValTv.setOnClickListener(this);
        addBtn.setOnClickListener(this);

        // Defaults: male, and relationship 88 shown as hint text rather than text. Because
        // relationshipId is no longer -1, the save check for relationship passes without opening
        // the wheel. setmap is called before relationMap is read.
        setSex(true);
        CommonUtil.setmap(getApplicationContext());
        relationshipId = 88;
        relationshipText = CommonUtil.relationMap.get(relationshipId);
        relationshipTv.setHint(relationshipText);

        // isCmUnit starts false, so the feet hint for the default 175 cm is shown.
        if (!isCmUnit) {
            setHeightHint(heightCm);
        }

    }

    @Override
    public void showRelationshipDialog() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameEt.getWindowToken(), 0); // 强制隐藏键盘

        List<WheelPopup.SelectableItem> listItem = new ArrayList<WheelPopup.SelectableItem>();
        CommonUtil.setmap(getApplicationContext());
        for (Map.Entry<Integer, String> entry : CommonUtil.relationMap
                .entrySet()) {
            WheelPopup.SelectableItem item = new WheelPopup.SelectableItem();
            item.setId(entry.getKey());
            item.setText(entry.getValue());
            listItem.add(item);
        }

        final WheelPopup relationPopup = new WheelPopup(getContent(),
                listItem, 0);

        relationPopup.getPopupWindow().getLayout().measure(0, 0);
        int height = relationPopup.getPopupWindow().getLayout().getMeasuredHeight();
        relationPopup.getPopupWindow().showBottom(getContentView(), 0, -height);
        relationPopup.setTitle(getString(R.string.ym_user_relationship));
        relationPopup.setValueText(relationshipText);
        relationPopup.setInputListener(new WheelPopup.OnItemSelectedListener() {
            @Override
            public void selectedItem(WheelPopup.SelectableItem item) {
                relationshipId = item.getId();
                relationshipText = item.getText();
                relationshipTv.setText(item.getText());
            }
        });
    }
}
