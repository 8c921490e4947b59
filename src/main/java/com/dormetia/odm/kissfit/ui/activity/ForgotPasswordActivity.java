/*
 * Runs the forgot-password flow across four stacked screens: email entry, verification code, new
 * password and success. Each step hides all four layouts and then shows one, so only one is
 * visible at a time. Input is checked locally in the shared click listener and then passed to
 * VerifyPresenter. The presenter answers through onCountTime, onNextView, onIntent and
 * onUpdatePwdFail, which restore the buttons and move to the next screen. The email and code kept
 * from the first two steps are sent again with the new password, so the steps must run in order.
 */
package com.dormetia.odm.kissfit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.UmengReporter;
import com.dormetia.odm.kissfit.common.util.LayoutScrollHelper;
import com.dormetia.odm.kissfit.common.util.SystemUtil;
import com.dormetia.odm.kissfit.ui.basic.ActivityHandlerManager;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BasicActivity;
import com.dormetia.odm.kissfit.ui.view.VerifyView;
import com.dormetia.odm.kissfit.ui.main.VerifyPresenter;
import com.dormetia.odm.kissfit.ui.widget.widget.CustomEditText;
import com.dormetia.odm.kissfit.ui.widget.widget.TopNavigation;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;

/**
 * ForgotPasswordActivity: 忘记密码界面
 */
public class ForgotPasswordActivity extends BasicActivity implements VerifyView  {
    private TopNavigation topNavigation = null;
    private VerifyPresenter presenter = null;
    private ConstraintLayout rootLayout = null;      // 绑定监听
    /**
     * Passwords shorter than this are refused before any request is made; for example "abc12" has
     * length 5 and is rejected.
     */
    private int minPasswordLength = 6;               // 密码的最小长度

    private ConstraintLayout recoverPasswordLayout = null;        // 管理界面变化,恢复密码界面
    private TextView recoverNextButton = null;                    // 管理界面变化 用于绑定监听,恢复密码界面
    private CustomEditText emailInput = null;                     // 管理界面变化,恢复密码界面

    private ConstraintLayout verificationCodeLayout = null;       // 管理界面变化,验证码界面
    private TextView codeNextButton = null;                       // 管理界面变化, 用于绑定监听,验证码界面
    private TextView backButton = null;                           // 管理界面变化  返回按钮
    private Button resendButton = null;                           // 管理界面变化
    private CustomEditText codeInput = null;                      // 管理界面变化,验证码界面
    private TextView verificationLabel = null;                    // 管理界面变化,验证码界面
    private LinearLayout codeLayout = null;
    private ProgressBar codeProgressBar = null;
    /**
     * Set when a code is requested and cleared when onCountTime reports the countdown finished.
     * onNextView reads it so that the reply to a code check does not re-enable resend while the
     * countdown still runs.
     */
    private boolean counting = false;                            // the resend countdown runs

    private ConstraintLayout setPasswordLayout = null;             // 管理界面变化,设置密码界面
    private TextView setPasswordButton = null;                    // 管理界面变化 用于绑定监听,设置密码界面
    private CustomEditText newPasswordInput = null;               // 管理界面变化,设置密码变化
    private CustomEditText ensurePasswordInput = null;            // 管理界面变化
    private ProgressBar setPasswordProgressBar = null;

    private ConstraintLayout successLayout = null;                // 管理界面变化,成功界面,重置密码成功
    private TextView signInText = null;                           // 管理界面变化 用于绑定监听

    /**
     * Kept from the first screen and reused by resend, the code check and the password change, so
     * it must be set before any of them runs.
     */
    private String email = null;                                  // 邮箱未赋值会在界面中提示
    /**
     * Saved when the code is submitted and sent again with the new password in editNewPwd.
     */
    private String verificationCode = null;

    /**
     * 按钮点击事件：校验输入、隐藏键盘并切换界面
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); // 获取键盘

            switch (v.getId()) {
                case R.id.id_recover_pwd_next_btn:
                    // The input is trimmed, so an email of only spaces counts as empty and gets
                    // the not-null toast rather than the format error.
                    email = emailInput.getText().toString().trim();
                    if ("".equals(email)) {
                        ToastUtil.showToast(getString(R.string.email_not_null));
                    } else if (!SystemUtil.checkEmaile(email)) {
                        ToastUtil.showToast(getString(R.string.login_email_format_error));
                    } else {
                        // Only a non-empty, well-formed address requests a code and moves on to
                        // the code screen.
                        sendVerificationCode();
                        UmengReporter.umengClickReport(MainApplication.mContext,"c_forget_password_first");
                    }
                    break;
                case R.id.id_resend_btn:
                    // Resend reuses the stored email; the button is made clickable again only when
                    // the countdown ends, in onCountTime.
                    sendVerificationCode();
                    break;
                case R.id.id_back_btn:
                    // Going back shows the email screen again; the stored email is replaced on the
                    // next valid submit.
                    hideAllLayouts();
                    imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);  //强制隐藏可能存在的键盘

                    recoverPasswordLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.id_next_btn:
                    verificationCode = codeInput.getText().toString().trim();
                    if ("".equals(verificationCode)) {
                        ToastUtil.showToast(getString(R.string.code_to_not_null));
                    } else {
                        // The reply comes back through onNextView. Until then back and resend are
                        // disabled and the code row is swapped for a spinner.
                        presenter.checkVerificationCode(email, verificationCode);

                        backButton.setSelected(false);
                        backButton.setClickable(false);
                        resendButton.setSelected(false);
                        resendButton.setClickable(false);
                        resendButton.setBackgroundResource(R.drawable.shape_rect_round_bg);
                        resendButton.setTextColor(getResources().getColor(R.color.login_input_text_color));

                        codeLayout.setVisibility(View.GONE);
                        codeProgressBar.setVisibility(View.VISIBLE);
                        imm.hideSoftInputFromWindow(codeInput.getWindowToken(), 0);  //强制隐藏键盘
                        UmengReporter.umengClickReport(MainApplication.mContext,"c_forget_password_second");
                    }

                    break;
                case R.id.id_set_btn:
                    String password = newPasswordInput.getText().toString().trim();
                    String confirmPwdStr = ensurePasswordInput.getText().toString().trim();
                    // Checks run in this order: empty new password, empty confirmation, mismatch,
                    // then length. The first failure shows its toast and stops. Both values are
                    // trimmed, so " abcdef " and "abcdef" match.
                    if ("".equals(password)) {
                        ToastUtil.showToast(getString(R.string.pwd_not_null));
                    } else if ("".equals(confirmPwdStr)) {
                        ToastUtil.showToast(getString(R.string.pwd_to_not_null));

                    } else if(!confirmPwdStr.equals(password)){
                        ToastUtil.showToast(getString(R.string.pwd_inconsistent));
                    } else if (password.length() < minPasswordLength) {
                        ToastUtil.showToast(getString(R.string.pwd_characters));
                    } else {
                        imm.hideSoftInputFromWindow(newPasswordInput.getWindowToken(), 0);  //强制隐藏键盘
                        imm.hideSoftInputFromWindow(ensurePasswordInput.getWindowToken(), 0);  //强制隐藏键盘

                        // The button is swapped for a spinner until onIntent or onUpdatePwdFail
                        // swaps it back.
                        setPasswordProgressBar.setVisibility(View.VISIBLE);
                        setPasswordButton.setVisibility(View.GONE);
                        presenter.editNewPwd(email, verificationCode, password);
                        UmengReporter.umengClickReport(MainApplication.mContext,"c_forget_password_third");
                    }
                    break;
                case R.id.id_sign_in_tv:
                    LoginActivity.startActivity(ForgotPasswordActivity.this);
                    break;
                case R.id.id_back_iv:
                    finish();
                default:
                    break;

            }
        }
    };

    /**
     * findViews: 找到控件的id
     */
    private void findViews() {
        recoverPasswordLayout = (ConstraintLayout) findViewById(R.id.id_recover_password_layout);
        verificationCodeLayout = (ConstraintLayout) findViewById(R.id.id_verification_code);
        setPasswordLayout = (ConstraintLayout) findViewById(R.id.id_set_new_password_layout);
        successLayout = (ConstraintLayout) findViewById(R.id.id_success_layout);

        recoverNextButton = (TextView) findViewById(R.id.id_recover_pwd_next_btn);
        codeNextButton = (TextView) findViewById(R.id.id_next_btn);
        backButton = (TextView) findViewById(R.id.id_back_btn);
        resendButton = (Button) findViewById(R.id.id_resend_btn);
        setPasswordButton = (TextView) findViewById(R.id.id_set_btn);
        signInText = (TextView) findViewById(R.id.id_sign_in_tv);
        topNavigation = (TopNavigation) findViewById(R.id.id_top_navigation_view);
        rootLayout = (ConstraintLayout) findViewById(R.id.id_constraint_layout);

        emailInput = (CustomEditText) findViewById(R.id.id_forgot_email_input);
        codeInput = (CustomEditText) findViewById(R.id.id_code_input);
        verificationLabel = (TextView) findViewById(R.id.id_verification_label2);
        newPasswordInput = (CustomEditText) findViewById(R.id.id_new_password_input);
        ensurePasswordInput = (CustomEditText) findViewById(R.id.id_ensure_new_password_input);
        setPasswordProgressBar = (ProgressBar) findViewById(R.id.id_loading_progress_bar);
        codeLayout = (LinearLayout) findViewById(R.id.id_code_layout);
        codeProgressBar = (ProgressBar) findViewById(R.id.id_code_progress_bar);
    }

    /**
     * initViews: 初始化TextView
     */
    private void initViews() {
        topNavigation.onShowBac(false);

        LayoutScrollHelper.addLayoutListener(rootLayout, codeNextButton);

        signInText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        signInText.getPaint().setAntiAlias(true);   //抗锯齿
    }

    /**
     * bindListeners: 绑定控件的相关的事件
     */
    private void bindListeners() {
        recoverNextButton.setOnClickListener(clickListener);
        codeNextButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        setPasswordButton.setOnClickListener(clickListener);
        signInText.setOnClickListener(clickListener);
        // The top navigation is given the same listener as the buttons, so its clicks are
        // dispatched by view id in the same switch.
        topNavigation.setOnClickListener(clickListener);
        resendButton.setOnClickListener(clickListener);
    }

    /**
     * sendVerificationCode: 发送验证码
     *
     */
    private void sendVerificationCode() {
        // Resend and back are disabled before the request, and neither can be pressed until
        // onCountTime reports that the countdown has finished.
        counting = true;
        resendButton.setSelected(false);
        resendButton.setClickable(false);
        backButton.setSelected(false);
        backButton.setClickable(false);

        // All screens are hidden before the code screen is shown, so this works from the email
        // screen and, for resend, from the code screen itself.
        hideAllLayouts();
        presenter.editPwdEmail(email);
        verificationCodeLayout.setVisibility(View.VISIBLE);

        // Gives resend its disabled look; onCountTime restores the white background when the
        // countdown ends.
        resendButton.setBackgroundResource(R.drawable.shape_rect_round_bg);
        resendButton.setTextColor(getResources().getColor(R.color.login_input_text_color));

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); // 获取键盘
        imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);  //强制隐藏键盘
    }

    /**
     * hideAllLayouts: 隐藏全部界面
     */
    private void hideAllLayouts() {
        // INVISIBLE rather than GONE, so each hidden layout still keeps its space in the layout.
        recoverPasswordLayout.setVisibility(View.INVISIBLE);
        verificationCodeLayout.setVisibility(View.INVISIBLE);
        setPasswordLayout.setVisibility(View.INVISIBLE);
        successLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * startActivity: 打开activity
     * @param context
     */
    public static void startActivity(Context context){
        // The click is reported before the activity starts, so each entry through this method is
        // counted.
        UmengReporter.umengClickReport(MainApplication.mContext,"c_forget_password");
        Intent intent = new Intent();
        intent.setClass(context, ForgotPasswordActivity.class);
        context.startActivity(intent);
    }
    /**
     * 设置界面加载的layout
     *
     * @return 返回ｌａｙｏｕｔ
     */
    @Override
    public int getRootViewId() {
        return R.layout.activity_forgot;
    }

    /**
     * onCountTime: 更新重新发送验证码的文字
     */
    @Override
    public void onCountTime(final int seconds,final boolean finished,final boolean buttonFlag) {
        // The view updates are posted to the shared handler rather than run directly on the
        // calling thread.
        ActivityHandlerManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Each tick shows the seconds left; for example 45 becomes "45s". On the final
                // tick this text is replaced at once by the resend label.
                resendButton.setText(String.valueOf(seconds) + "s");
                if (finished) {
                    counting = false;
                    resendButton.setText(getResources().getString(R.string.resend));
                    // When buttonFlag is true, resend stays disabled after the countdown. In
                    // either case back is re-enabled and the white background is restored.
                    if (!buttonFlag) {
                        resendButton.setTextColor(getResources().getColor(R.color.login_btn_text_color));
                        resendButton.setSelected(true);
                        resendButton.setClickable(true);
                    }
                    backButton.setSelected(true);
                    backButton.setClickable(true);
                    resendButton.setBackgroundResource(R.drawable.shape_white_btn_bg);
                }
            }
        });
    }

    /**
     * onIntent: 显示重置密码成功界面
     */
    @Override
    public void onIntent() {
        // The set-password button is restored before the success screen is shown, so that screen
        // is ready again if it is reused.
        setPasswordProgressBar.setVisibility(View.GONE);
        setPasswordButton.setVisibility(View.VISIBLE);

        hideAllLayouts();
        successLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 验证码校验返回后恢复按钮状态
     * @param type  为 0 时进入设置密码界面
     */
    @Override
    public void onNextView(int type) {
        // The code screen controls are restored for every type; resend only once the countdown
        // is over. Only type 0 moves on to the new password screen.
        if (!counting) {
            resendButton.setTextColor(getResources().getColor(R.color.login_btn_text_color));
            resendButton.setSelected(true);
            resendButton.setClickable(true);
        }
        // The code row and back button come back for every reply, so after a failed check the user
        // can edit the code and submit again.
        codeLayout.setVisibility(View.VISIBLE);
        codeProgressBar.setVisibility(View.GONE);
        backButton.setSelected(true);
        backButton.setClickable(true);
        switch (type) {
            case 0:
                hideAllLayouts();
                setPasswordLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * onUpdatePwdFail: 修改密码失败
     */
    @Override
    public void onUpdatePwdFail() {
        // Only the button comes back; the set-password screen stays visible with its input, so the
        // user can retry.
        setPasswordProgressBar.setVisibility(View.GONE);
        setPasswordButton.setVisibility(View.VISIBLE);
    }

    /**
     * setupPresenter: 给界面加载VerifyPresenter
     *
     * @return BasePresenter model + view 的管理类
     */
    @Override
    public BasePresenter setupPresenter() {
        // Kept in a field because the click listener calls the presenter directly for each
        // request.
        presenter = new VerifyPresenter(this, this);
        return presenter;
    }

    /**
     * findViews: 找到控件的id  +  initViews: 初始化TextView  + bindListeners: 绑定控件的相关的事件
     *
     */
    @Override
    public void setupViews() {
        // The order matters: initViews and bindListeners use the views that findViews looks up,
        // and would hit null fields if run first.
        findViews();
        initViews();
        bindListeners();
    }
}
