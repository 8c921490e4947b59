/*
 * Shows a full-screen splash page, reports that it was shown, and after a fixed delay routes to
 * the home screen if a user with a positive id is stored, or to login otherwise. setupViews
 * schedules the delayed check on a shared handler, and the splash then finishes itself so it
 * leaves the back stack.
 */
package com.dormetia.odm.kissfit.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.UmengReporter;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.basic.ActivityHandlerManager;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BasicActivity;

public class WelComeActivity extends BasicActivity {

    // Go to home when a user is logged in, else to login, after a short delay
    private void scheduleNavigation() {
        // The runnable is posted with a 3000 ms delay and is never removed, so it still fires if
        // the user leaves the splash early.
        ActivityHandlerManager.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips navigation if the splash is already closing, for example after back was
                // pressed during the delay.
                if (isFinishing()) return;
                UserBase user = UserManager.getInstance().getCurrentUser() ;
                // A null user or an id of zero or less counts as logged out and leads to login.
                if(user != null && user.getUserId() > 0) {
                    HomeActivity.startActivity(WelComeActivity.this, getResources().getString(R.string.title_activity_welcome));
                } else {
                    LoginActivity.startActivity(WelComeActivity.this);
                }
                finish();
            }
        }, 3000);
    }

    @Override
    public int getRootViewId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so both window calls come
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        UmengReporter.umengClickReport(MainApplication.mContext, "c_startpage_show");
    }

    @Override
    public BasePresenter setupPresenter() {
        return null;
    }

    @Override
    public void setupViews() {
        scheduleNavigation() ;
    }
}
