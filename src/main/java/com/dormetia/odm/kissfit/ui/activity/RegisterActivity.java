/*
 * Runs the registration screen: it validates the email and the two password entries locally and
 * only then passes the email and password to RegisterPresenter. The presenter reports back through
 * the RegisterView callbacks. onShowProgress and onHideProgress swap the register button with a
 * spinner, and onIntent sends the user to the login screen and closes this one. setupPresenter and
 * setupViews fill the fields that the click listener reads.
 */
package com.dormetia.odm.kissfit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.UmengReporter;
import com.dormetia.odm.kissfit.common.util.CommonUtil;
import com.dormetia.odm.kissfit.common.util.LayoutScrollHelper;
import com.dormetia.odm.kissfit.common.util.SystemUtil;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BasicActivity;
import com.dormetia.odm.kissfit.ui.view.RegisterView;
import com.dormetia.odm.kissfit.ui.main.RegisterPresenter;
import com.dormetia.odm.kissfit.ui.widget.widget.CustomEditText;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;

public class RegisterActivity extends BasicActivity implements RegisterView {
    private ConstraintLayout rootLayout = null;
    private TextView registerButton = null;
    private RegisterPresenter presenter = null;
    private TextView signInText = null;
    private ProgressBar progressBar = null;
    private CustomEditText emailInput = null;
    private CustomEditText passwordInput = null;
    private CustomEditText confirmPasswordInput = null;

    /**
     * Minimum password length after trimming, the same limit the login screen applies.
     */
    private int minPasswordLength = 6 ;

    // Handle click events
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.id_sign_in_tv:
                    // Starts a new LoginActivity on top without finishing this one, so this form
                    // stays beneath it in the back stack.
                    LoginActivity.startActivity(RegisterActivity.this);
                    break;
                case R.id.id_register_btn:
                    // All three inputs are trimmed, so surrounding spaces count neither toward the
                    // length nor in the match between the two passwords.
                    String email = emailInput.getText().toString().trim();
                    String pwd = passwordInput.getText().toString().trim();
                    String pwd_to = confirmPasswordInput.getText().toString().trim();

                    // The first failing check wins and shows only its message. The match is
                    // checked before the length, so "abc" typed twice passes the match and then
                    // fails with pwd_characters.
                    if(!CommonUtil.isNotNull(email)) {
                        ToastUtil.showToast(getString(R.string.email_not_null));
                    } else if(!SystemUtil.checkEmaile(email)) {
                        ToastUtil.showToast(getString(R.string.email_format_error));
                    } else if (!CommonUtil.isNotNull(pwd)) {
                        ToastUtil.showToast(getString(R.string.pwd_not_null));
                    } else if (!CommonUtil.isNotNull(pwd_to)) {
                        ToastUtil.showToast(getString(R.string.pwd_to_not_null));
                    } else if (!pwd.equals(pwd_to)) {
                        ToastUtil.showToast(getString(R.string.pwd_inconsistent));
                    } else if (pwd.length() < minPasswordLength) {
                        ToastUtil.showToast(getString(R.string.pwd_characters));
                    } else {
                        // Unlike the login screen, the c_regist event is only reported once every
                        // check has passed.
                        UmengReporter.umengClickReport(MainApplication.mContext, "c_regist");
                        presenter.registerUser(email, pwd);
                    }
                    break;
            }
        }
    } ;

    // Initialize views
    private void initViews() {
        rootLayout = (ConstraintLayout) findViewById(R.id.id_constraon_view);
        registerButton = (TextView) findViewById(R.id.id_register_btn);
        signInText = (TextView) findViewById(R.id.id_sign_in_tv);
        emailInput = (CustomEditText) findViewById(R.id.id_register_email_input);
        passwordInput = (CustomEditText) findViewById(R.id.id_register_pwd_input);
        confirmPasswordInput = (CustomEditText) findViewById(R.id.id_register_pwd_to_input);
        progressBar = (ProgressBar) findViewById(R.id.id_register_progress_bar);

        LayoutScrollHelper.addLayoutListener(rootLayout, registerButton);
    }

    // Style sign-in text with underline
    private void setupLinkStyle() {
        // setFlags overwrites all paint flags with underline alone, so anti-aliasing is re-enabled
        // afterwards.
        signInText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        signInText.getPaint().setAntiAlias(true);
    }

    // Bind click listeners to views
    private void bindClickListeners() {
        signInText.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);
    }

    // Launch this activity
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getRootViewId() {
        return R.layout.activity_register;
    }

    @Override
    public void onHideProgress() {
        registerButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onIntent() {
        // Finishing drops the registration form from the back stack, so back from the login screen
        // does not reopen it.
        LoginActivity.startActivity(this);
        finish();
    }

    @Override
    public void onShowProgress() {
        // While INVISIBLE the button takes no touches, so a second registration can't be sent
        // until onHideProgress restores it.
        registerButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public BasePresenter setupPresenter() {
        // Kept in the field the register click calls, so it must be set before that button is
        // tapped.
        presenter =  new RegisterPresenter(this, this);
        return presenter;
    }

    @Override
    public void setupViews() {
        // Views are looked up first, because styling and listener binding dereference them.
        initViews();
        setupLinkStyle();
        bindClickListeners();
    }
}
