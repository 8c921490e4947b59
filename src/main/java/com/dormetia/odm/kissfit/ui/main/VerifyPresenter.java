/*
 * Runs a password reset by verification code. editPwdEmail asks for a code by email and starts a
 * 60-second countdown. checkVerificationCode tells the view whether a typed code was accepted, and
 * editNewPwd submits the new password. The code request and the password update share
 * verifyCallback, so an error from either one stops the countdown and reports a failed update.
 * countdownSeconds, countdownTimer and sending are shared between the callbacks and the timer
 * thread.
 */
package com.dormetia.odm.kissfit.ui.main;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.data.AccountPrefs;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BaseView;
import com.dormetia.odm.kissfit.ui.contract.PasswordPresenter;
import com.dormetia.odm.kissfit.ui.contract.impl.VerificationPresenterImpl;
import com.dormetia.odm.kissfit.ui.main.model.callback.PasswordCallback;
import com.dormetia.odm.kissfit.ui.view.VerifyView;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyPresenter extends BasePresenter {

    private static final String TAG = "TrueLies" + VerifyPresenter.class.getName();
    private VerifyView verifyView = null;
    private PasswordPresenter verifyModel = null;
    /**
     * Set only by editNewPwd; onSuccess saves whatever it holds, which is null until that call.
     */
    private String email = null;
    /**
     * The countdown value shown by the view; it goes back to 60 whenever the countdown ends or an
     * error arrives.
     */
    private int countdownSeconds = 60;
    private Timer countdownTimer = null;
    /**
     * True while checkVerificationCode waits for its result; passed to every onCountTime call.
     */
    private boolean sending = false;
    private PasswordCallback verifyCallback = new PasswordCallback() {
        @Override
        public void onSuccess() {
            AccountPrefs.saveLandedOnEmail(email);
            if (verifyView != null) {
                verifyView.onIntent();
            }
        }

        @Override
        public void onError(int errorCode) {
            // Known codes get a specific message, most of them prefixed with the generic failure
            // text; codes not listed show nothing but still reset the countdown below.
            switch (errorCode) {
                case 510:
                    ToastUtil.showToast(getContext() .getString(R.string.account_is_error));
                    break;
                case -2:
                    ToastUtil.showToast(getContext() .getString(R.string.fail) + getContext() .getString(R.string.the_to_fail));
                    break;
                case 115:
                    ToastUtil.showToast(getContext() .getString(R.string.fail) + getContext() .getString(R.string.account_is_empty));
                    break;
                case 108:
                    ToastUtil.showToast(getContext() .getString(R.string.fail) + getContext() .getString(R.string.code_error));
                    break;
                case 6:
                    ToastUtil.showToast(getContext() .getString(R.string.fail) + getContext() .getString(R.string.operation_failure));
                    break;
                case 117:
                    ToastUtil.showToast(getContext() .getString(R.string.fail) + getContext() .getString(R.string.operation_failure));
                    break;
                case 116:
                    ToastUtil.showToast(getContext() .getString(R.string.fail) + getContext() .getString(R.string.pwd_error));
                    break;
                case 110:
                    ToastUtil.showToast(getContext() .getString(R.string.fail) + getContext() .getString(R.string.pwd_two_error));
                    break;
                case 118:
                    ToastUtil.showToast(getContext() .getString(R.string.fail) + getContext() .getString(R.string.to_frequently));
                    break;
                case 2:
                    ToastUtil.showToast(getContext() .getString(R.string.fail) + getContext() .getString(R.string.unauthorized_access));
                    break;
                default:
                    break;
            }
            // Resetting before notifying lets the view show the full 60 together with the finished
            // flag.
            countdownSeconds = 60;
            if (verifyView != null) {
                // Timer.cancel has no further effect on a timer that is already cancelled. No timer
                // runs when no code was sent through this presenter.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                verifyView.onCountTime(countdownSeconds, true,sending);
            }
            if (verifyView != null) {
                // Called even when the error came from the code request rather than from
                // updatePwd.
                verifyView.onUpdatePwdFail();
            }
        }

        @Override
        public void onVerifyCodeSuccess() {
            ToastUtil.showToast(getContext() .getString(R.string.success) + getContext() .getString(R.string.main_code));
        }
    };

    public VerifyPresenter(BaseView view, VerifyView verifyView) {
        super(view);
        this.verifyView = verifyView;
        verifyModel = new VerificationPresenterImpl();
    }

    public void editPwdEmail(String email) {
        if (verifyModel != null) {
            // The request goes out before the countdown starts, and the countdown starts whatever
            // the request's outcome.
            verifyModel.verifyCodeEmail(email,verifyCallback);
            // counts down once per second, then resets to 60 and stops
            countdownTimer = new Timer();
            TimerTask mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The first run happens at once, so the view first sees 59 rather than 60, and
                    // the sixtieth tick reaches 0.
                    countdownSeconds --;
                    if (verifyView != null) {
                        // A TimerTask runs on the Timer's own background thread, not the main
                        // thread, so onCountTime is called from there.
                        verifyView.onCountTime(countdownSeconds,false,sending);
                    }
                    // At 0 the count resets to 60, the view gets the finished flag, and the timer
                    // stops itself from inside its own task.
                    if (countdownSeconds <= 0) {
                        countdownSeconds = 60;
                        if (verifyView != null) {
                            verifyView.onCountTime(countdownSeconds,true,sending);
                        }
                        countdownTimer.cancel();
                    }
                }
            };
            countdownTimer.schedule(mTimerTask, 0, 1000L);
        }
    }

    public void  checkVerificationCode(String email, String vcode) {
        if (verifyModel != null) {
            // sending stays true until the check calls back with success or with an error.
            sending = true;
            verifyModel.checkVerificationCode(email, vcode, new PasswordCallback() {
                @Override
                public void onError(int errorCode) {
                    sending = false;
                    if (verifyView != null) {
                        // onNextView gets 1 on any error and 0 on success; only code 108 adds a
                        // message.
                        verifyView.onNextView(1);
                    }
                    switch (errorCode) {
                        case 108:
                            ToastUtil.showToast(getContext() .getString(R.string.fail) + getContext() .getString(R.string.code_error));
                            break;
                    }
                }
                @Override
                public void onSuccess() {
                    sending = false;
                    if (verifyView != null) {
                        verifyView.onNextView(0);
                    }
                }

                @Override
                public void onVerifyCodeSuccess() {

                }
            });
        }
    }

    public void editNewPwd(String email, String vcode, String newPwd) {
        if (verifyModel != null) {
            // Stored so that the success callback can save this address to the account
            // preferences.
            this.email = email;
            verifyModel.updatePwd(email, vcode, newPwd,verifyCallback);
        }
    }
}
