/*
 * Full-screen dialog that collects a user's sex, name, height and age and saves them through
 * RegisterPresenterImpl. One click listener routes the taps. Sex taps restyle both choices, while
 * the height and birthday fields hide the keyboard and open HeightPicker or BirthdayPicker popups,
 * whose listeners write heightCm, isCmUnit, age and birthdayStr back into this dialog. Submit
 * checks those fields, copies them onto the current user from UserManager and starts the request
 * while a progress bar replaces the button. requestCallback restores the button and, on success,
 * reports to OnSaveResultListener and closes the dialog.
 */
package com.dormetia.odm.kissfit.ui.widget.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.EnumWeightUnit;
import com.dormetia.odm.kissfit.common.UmengReporter;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.common.util.LayoutScrollHelper;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.contract.RegisterPresenter;
import com.dormetia.odm.kissfit.ui.contract.impl.RegisterPresenterImpl;
import com.dormetia.odm.kissfit.ui.main.model.callback.RegisterCallback;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.height.BirthdayPicker;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.height.HeightPicker;

import java.util.Calendar;

public class RegisterInfoDialog extends Dialog{
    private UserBase user = null;
    private Context context = null;
    private View rootView = null;
    private LayoutInflater inflater = null;

    private ImageView manIv = null;
    private ImageView womanIv = null;
    private TextView manNameTv = null;
    private TextView womanNameTv = null;
    private EditText nameEt = null;
    private TextView heightTv = null;
    private TextView birthdayTv = null;
    private FrameLayout saveInfoLayout = null;
    private Button submitBtn = null;
    private ProgressBar progressBar = null;
    private HeightPicker heightPicker = null;
    private BirthdayPicker birthdayPicker = null;


    private int selectedValue = 0;
    /**
     * false means feet and inches. The height listeners set it, the next picker is seeded with it,
     * and submit saves 1 as the height unit for centimetres or 2 otherwise.
     */
    private boolean isCmUnit = false;
    /**
     * Starting age handed to BirthdayPicker, replaced by each age the picker reports.
     */
    private int age = 25;

    private int sex = 0;        //1为男 ，2为女
    private String realName = null;
    /**
     * The height is kept in centimetres whichever unit the picker showed. 175 is the start value
     * used for the hint and for the first picker.
     */
    private int heightCm = 175;
    /**
     * Stays null until an age is picked, which blocks submit. After that it holds digits that
     * submit parses to an int.
     */
    private String birthdayStr = null;
    private RegisterPresenter userInfoRegistrar = null;
    private OnSaveResultListener onSaveResultListener = null;

    /**
     * The order matters: initViews sets the content view, bindViews looks views up in it, initData
     * needs heightTv for the hint, and bindListeners needs every bound view.
     */
    public RegisterInfoDialog( Context context ){
        super( context , R.style.screen_dialog) ;
        this.context = context;
        inflater = LayoutInflater.from( this.context  );
        initViews();
        bindViews();
        initData();
        bindListeners();
    }

    public interface OnSaveResultListener {
        void onSaveResult( boolean result );
    }

    private void initViews() {
        rootView = inflater.inflate( R.layout.dialog_fill_register_info, null );
        setContentView( rootView );
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = MainApplication.mScreenWidth;
        params.height = MainApplication.mScreenHeight;
        params.dimAmount = 0f; //去掉阴影
        window.setAttributes( params );
        // With cancel disabled, the back key does not close the dialog. Within this class, only a
        // successful save dismisses it.
        setCancelable( false );
    }

    private void setHeight( int height ) {
        heightCm = height;
    }

    /**
     * Highlights the chosen icon and label and dims the other one. sex leaves 0, the unset value
     * that submit rejects.
     */
    private void setSex( boolean isMan ){
        if ( isMan ){
            manIv.setImageResource( R.drawable.man );
            womanIv.setImageResource( R.drawable.woman_normal );
            manNameTv.setTextColor(getContext().getResources().getColor(R.color.item_text_to_color1));
            womanNameTv.setTextColor(getContext().getResources().getColor(R.color.item_text_to_color));
            sex = 1;
        }else{
            manIv.setImageResource( R.drawable.man_normal );
            womanIv.setImageResource( R.drawable.woman );
            manNameTv.setTextColor(getContext().getResources().getColor(R.color.item_text_to_color));
            womanNameTv.setTextColor(getContext().getResources().getColor(R.color.item_text_to_color2));
            sex = 2;
        }
    }

    private void bindViews() {
        nameEt = (EditText)rootView.findViewById( R.id.id_name_et );
        saveInfoLayout = (FrameLayout)rootView.findViewById( R.id.id_save_info_layout );
        manIv  = (ImageView)rootView.findViewById( R.id.id_sex_man_iv );
        womanIv = (ImageView)rootView.findViewById( R.id.id_sex_woman_iv );
        manNameTv = (TextView)rootView.findViewById( R.id.id_man_name_tv );
        womanNameTv = (TextView)rootView.findViewById( R.id.id_woman_name_tv );
        heightTv = (TextView)rootView.findViewById( R.id.id_height_val_tv );
        birthdayTv = (TextView)rootView.findViewById( R.id.id_birthday_val_tv );
        submitBtn = (Button)rootView.findViewById( R.id.id_submit_btn );
        // Looked up on the dialog rather than on rootView. This works because initViews has
        // already set rootView as the content.
        progressBar = (ProgressBar)findViewById( R.id.id_loading_progress_bar );
        LayoutScrollHelper.addLayoutListener( rootView, nameEt );
    }

    private void bindListeners() {
        manIv.setOnClickListener(clickListener);
        womanIv.setOnClickListener(clickListener);
        manNameTv.setOnClickListener(clickListener);
        womanNameTv.setOnClickListener(clickListener);
        heightTv.setOnClickListener(clickListener);
        birthdayTv.setOnClickListener(clickListener);
        submitBtn.setOnClickListener(clickListener);
    }

    private void initData() {
        user = UserManager.getInstance().getCurrentUser();
        userInfoRegistrar = new RegisterPresenterImpl();
        // isCmUnit is false at construction, so this always runs. Only the hint is set; heightTv's
        // text stays empty until the picker reports.
        if( !isCmUnit ){    //默认初始化成英制单位
            updateHeightHint();
        }
    }

    /**
     * Turns heightCm into a feet-and-inches hint. For example, 175 gives (int)(175 / 30.48) = 5
     * feet and rint((175 - 152.4) / 2.54) = rint(8.9) = 9 inches, shown as 5' 9''. Heights of 120
     * or less show 4' 0'', and 213 or more show 6' 11''.
     */
    private void updateHeightHint() {
        int feet = 0;
        int inch = 0;
        if( heightCm > 120 && heightCm < 213 ){
            feet = (int)( heightCm / 30.48 );
            inch = (int)Math.rint( ( heightCm - feet * 30.48 ) / 2.54 );
            // Rounding can reach a whole foot. For example, 182 gives 5 feet and rint(11.65) = 12
            // inches, which becomes 6' 0''.
            if( inch == 12 ){
                feet += 1;
                inch = 0;
            }
        }else if( heightCm <= 120 ){
            feet = 4;
        }else{
            feet = 6;
            inch = 11;
        }
        heightTv.setHint( feet + "' " + inch + "'' " + context.getString(R.string.guideBodyFt) );
    }

    private View.OnClickListener  clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.id_sex_woman_iv:
                case R.id.id_woman_name_tv:
                    setSex( false );
                    break;
                case R.id.id_sex_man_iv:
                case R.id.id_man_name_tv:
                    setSex( true );
                    break;
                case R.id.id_height_val_tv:
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(nameEt.getWindowToken(),0);
                    // A new picker is built on every tap, seeded with the current heightCm and
                    // unit, so it opens at the last chosen value.
                    heightPicker = new HeightPicker( context, heightCm, isCmUnit);
                    heightPicker.setInputListener(heightListener);
                    heightPicker.createPopupWindow(context);
                    //获取popuplayout的高度
                    heightPicker.getPopupWindow().getLayout().measure(0, 0);
                    // measure(0, 0) passes unspecified size specs, so this is the layout's natural
                    // height. Its negative is the y offset given to showBottom.
                    int heightPopupHeight = heightPicker.getPopupWindow().getLayout().getMeasuredHeight();
                    heightPicker.getPopupWindow().showBottom(rootView, 0, -heightPopupHeight);
                    break;
                case R.id.id_birthday_val_tv:
                    InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(nameEt.getWindowToken(),0);
                    // Seeded with the last reported age, or 25 before any pick.
                    birthdayPicker = new BirthdayPicker( context, age);
                    birthdayPicker.setOnBirthdayListener(birthdayListener);
                    birthdayPicker.createPopupWindow( context );
                    //获取popuplayout的高度
                    birthdayPicker.getBirthdayPopupWindow().getLayout().measure(0, 0);
                    int birthdayPopupHeight = birthdayPicker.getBirthdayPopupWindow().getLayout().getMeasuredHeight();
                    birthdayPicker.getBirthdayPopupWindow().showBottom(rootView, 0, -birthdayPopupHeight);
                    break;

                // Checks run in the order sex, name, height, birthday, and only the first failure
                // is toasted. The name is trimmed, so spaces alone count as empty.
                case R.id.id_submit_btn:
                    //判断是否符合规定
                    realName = nameEt.getText().toString().trim();
                    if ( sex == 0) {
                        ToastUtil.showToast( getContext().getString(R.string.ym_sex_not_null) );
                    }else if ( realName == null || realName.equals( "" ) ) {
                        ToastUtil.showToast( getContext().getString(R.string.ym_name_not_null) );
                    }else if ( heightCm == 0 ){
                        ToastUtil.showToast( getContext().getString( R.string.ym_height_not_null  ) );
                    }else if ( birthdayStr == null ){
                        ToastUtil.showToast( getContext().getString(R.string.ym_age_not_null ) );
                    }else {
                        // The current user is fetched again instead of reusing the one from
                        // initData, so the values land on whichever user is current at submit
                        // time.
                        user = UserManager.getInstance().getCurrentUser();
                        user.setSex( (short)sex );
                        user.setRealName(realName);
                        user.setHeight(heightCm);
                        user.setHeightUnit( (isCmUnit) ? 1 : 2);
                        // The weight unit is always set to pounds, whatever height unit was
                        // picked.
                        user.setUnit((short) EnumWeightUnit.UNIT_LB.getVal());
                        // birthdayStr is built only by birthdayListener from digits, so the parse
                        // sees a year followed by 0101.
                        user.setBirthday( Integer.parseInt(birthdayStr ));
                        userInfoRegistrar.registerUnfinishedInfo( user, requestCallback );
                        UmengReporter.umengClickReport(MainApplication.mContext, "c_login_information");
                        // The button stays hidden while the request runs, so it cannot be pressed
                        // again until requestCallback shows it.
                        progressBar.setVisibility( View.VISIBLE );
                        submitBtn.setVisibility( View.INVISIBLE );
                    }
                    break;
                default:
                    break;
            }

        }
    };

    private RegisterCallback requestCallback = new RegisterCallback() {
        @Override
        public void onSuccess(Object data) {
            // Both outcomes restore the button first. Only data whose text is "0" counts as saved:
            // the user's status is then set to 0, the listener gets true, and the dialog closes.
            // Any other value leaves the dialog open with no message.
            progressBar.setVisibility( View.INVISIBLE );
            submitBtn.setVisibility( View.VISIBLE );
            if( "0".equals( data.toString() ) ){
                UserManager.getInstance().getCurrentUser().setStatus( (short) 0 );
                ToastUtil.showToast( getContext().getString( R.string.success ) + getContext().getString( R.string.save_success ) );
                if( onSaveResultListener != null ){
                    onSaveResultListener.onSaveResult( true );
                }
                dismissRegisterInfoDialog();
            }
        }

        @Override
        public void onError(int errorCode) {
            progressBar.setVisibility( View.INVISIBLE );
            submitBtn.setVisibility( View.VISIBLE );
            // Only codes -2 and 3 show a failure toast. Any other code leaves the dialog open
            // silently.
            switch ( errorCode ){
                case -2:
                    ToastUtil.showToast( getContext().getString(R.string.fail) + getContext().getString(R.string.the_to_fail) );
                    break;
                case 3:
                    ToastUtil.showToast( getContext().getString(R.string.fail) + getContext().getString(R.string.parameter_error) );
                    break;

            }
        }
    };

    private HeightPicker.OnHeightChangeListener heightListener = new HeightPicker.OnHeightChangeListener() {
        @Override
        public void selectedCm(int cm) {
            isCmUnit = true;
            setHeight(cm);
            heightTv.setTextColor(context.getResources().getColor(R.color.item_text_color));
            heightTv.setText(heightCm + context.getResources().getString(R.string.guideBodyCm) );

        }

        @Override
        public void selectedFt(int cm, int foot, int inch) {
            isCmUnit = false;
            setHeight(cm);
            heightTv.setTextColor(context.getResources().getColor(R.color.item_text_color));
            heightTv.setText(foot + "' " + inch + "'' " + context.getResources().getString(R.string.guideBodyFt));
        }
    };

    private BirthdayPicker.OnBirthdayListener birthdayListener = new BirthdayPicker.OnBirthdayListener() {
        @Override
        public void onBirthdayData( int age) {
            birthdayTv.setTextColor(context.getResources().getColor(R.color.item_text_color));
            String ageText = "";
            // Ages below 10 get a leading zero, so 7 is shown as 07.
            if ( age < 10 ){
                ageText = "0" + age;
            }else{
                ageText = String.valueOf( age );
            }
            birthdayTv.setText( ageText );

            RegisterInfoDialog.this.age = age;
            int currentYear    = Calendar.getInstance().get(Calendar.YEAR);
            // Only the year comes from the age. For example, age 25 gives the year 25 before the
            // current one with 0101 appended, so the remaining digits are fixed.
            birthdayStr        = String.valueOf(currentYear - RegisterInfoDialog.this.age) + "0101";
        }
    };

    public void dismissRegisterInfoDialog() {
        dismiss();
    }

    public void setOnRegisterListener( OnSaveResultListener listener ){
        onSaveResultListener = listener;
    }

    public void showRegisterInfoDialog(){
        show();
    }


}
