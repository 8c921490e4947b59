/*
 * Same shape as LoginView: a progress indicator on and off, plus a navigation hook after success.
 */
package com.dormetia.odm.kissfit.ui.view;

import com.dormetia.odm.kissfit.ui.basic.BaseView;

/**
 * 注册界面
 */
public interface RegisterView extends BaseView {

    void onShowProgress();

    void onHideProgress();

    /**
     * 注册成功后跳转
     */
    void onIntent();
}
