/*
 * Runs the sign-in screen: it checks the typed email and password locally and only then hands them
 * to LoginPresenter, which drives the screen through the LoginView callbacks. The presenter built
 * in setupPresenter is kept in a field that attemptLogin calls. setupViews must fill the view
 * fields before any callback or onResume touches them. onShowProgress and onHideProgress swap the
 * login button with a spinner, and onIntent moves on to the home screen and closes this one.
 */
package com.dormetia.odm.kissfit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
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
import com.dormetia.odm.kissfit.data.AccountPrefs;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BasicActivity;
import com.dormetia.odm.kissfit.ui.view.LoginView;
import com.dormetia.odm.kissfit.ui.main.LoginPresenter;
import com.dormetia.odm.kissfit.ui.widget.widget.CustomEditText;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;

public class LoginActivity extends BasicActivity implements LoginView {
    private CustomEditText emailInput = null;
    private CustomEditText passwordInput = null;
    private TextView loginButton = null;
    private ConstraintLayout rootLayout = null;
    private TextView signUpText = null;
    private LoginPresenter presenter = null;
    private ProgressBar progressBar = null;
    private TextView forgetPasswordText = null;

    /**
     * Shortest accepted password after trimming: six characters pass, five fail with the
     * pwd_characters toast.
     */
    private int minPasswordLength = 6;

    // Event binding for click actions
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.id_login_btn:
                    // The c_login event is reported on every tap, whether or not the input passed
                    // validation.
                    attemptLogin();
                    UmengReporter.umengClickReport(MainApplication.mContext, "c_login");
                    break;
                case R.id.id_forget_pwd_tv:
                    // Opens the other screen on top without finishing this one, so back returns
                    // here.
                    ForgotPasswordActivity.startActivity(LoginActivity.this);
                    break;
                case R.id.id_sign_up_tv:
                    RegisterActivity.startActivity(LoginActivity.this);
                    break;
            }
        }
    };

    // Initialize view references
    private void initViews() {
        emailInput = (CustomEditText) findViewById(R.id.id_login_email_input);
        passwordInput = (CustomEditText) findViewById(R.id.id_login_password_input);
        loginButton = (TextView) findViewById(R.id.id_login_btn);
        rootLayout = (ConstraintLayout) findViewById(R.id.id_constraint_layout);
        signUpText = (TextView) findViewById(R.id.id_sign_up_tv);
        progressBar = (ProgressBar) findViewById(R.id.id_loading_progress_bar);
        forgetPasswordText = (TextView) findViewById(R.id.id_forget_pwd_tv);

        LayoutScrollHelper.addLayoutListener(rootLayout, loginButton);
    }

    // Style text views as underlined links
    private void setupLinkStyle() {
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched back on afterwards; swapping the two calls would drop it.
        forgetPasswordText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPasswordText.getPaint().setAntiAlias(true);
        signUpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        signUpText.getPaint().setAntiAlias(true);
    }

    // Register click listeners
    private void bindClickListeners() {
        loginButton.setOnClickListener(clickListener);
        signUpText.setOnClickListener(clickListener);
        forgetPasswordText.setOnClickListener(clickListener);
    }

    // Validate email and password, then attempt login
    private void attemptLogin() {
        // Both values are trimmed first, so a password typed as "  abc12 " counts as five
        // characters and fails the length check.
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // The checks run in order and stop at the first failure, showing only that message; the
        // presenter is called only when all four pass.
        if(!CommonUtil.isNotNull(email)) {
            ToastUtil.showToast(getString(R.string.login_email_not_null));
        } else if(!SystemUtil.checkEmaile(email)) {
            ToastUtil.showToast(getString(R.string.login_email_format_error));
        } else if (!CommonUtil.isNotNull(password)) {
            ToastUtil.showToast(getString(R.string.login_pwd_not_null));
        } else if (password.length() < minPasswordLength) {
            ToastUtil.showToast(getString(R.string.pwd_characters));
        } else {
            // The email is stored before the request is made, so onResume pre-fills it next time
            // even if this login then fails.
            AccountPrefs.saveLandedOnEmail(email);
            this.presenter.login(email, password);
        }
    }

    // Launch login page
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getRootViewId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
        loginButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onIntent() {
        HomeActivity.startActivity(this, getResources().getString(R.string.title_activity_login));
        // Finishing removes the login screen from the back stack, so back from the home screen
        // does not return to it.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the button and spinner on every return to the screen, so it never comes back
        // stuck in the loading state.
        onHideProgress();

        // Pre-fill last used email
        String landedOnEmail = AccountPrefs.getLandedOnEmail();
        emailInput.setText(landedOnEmail);
        // Moves the cursor after the last character; for example, a stored email of 9 characters
        // gives selection position 9.
        int position = emailInput.getText().length();
        emailInput.setSelection(position);
    }

    @Override
    public void onShowProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // An INVISIBLE view takes no touches, so the button can't start a second login until
        // onHideProgress shows it again; INVISIBLE also keeps its space in the layout.
        loginButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public BasePresenter setupPresenter() {
        // This is the field attemptLogin uses, so it has to be set before any login tap.
        presenter = new LoginPresenter(this, this);
        return presenter;
    }

    @Override
    public void setupViews() {
        // initViews must run first, because the other two steps use the views it looks up.
        initViews();
        setupLinkStyle();
        bindClickListeners();
    }
}
