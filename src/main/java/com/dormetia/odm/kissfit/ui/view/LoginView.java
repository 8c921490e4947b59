/*
 * Screen contract: a progress indicator on and off, and a navigation hook.
 */
package com.dormetia.odm.kissfit.ui.view;

import com.dormetia.odm.kissfit.ui.basic.BaseView;

/**
 * 登录界面
 */
public interface LoginView extends BaseView {

    void onShowProgress();

    void onHideProgress();

    /**
     * 登录成功后跳转
     */
    void onIntent();
}
