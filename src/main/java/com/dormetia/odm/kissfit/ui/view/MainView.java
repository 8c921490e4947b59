/*
 * Screen contract through which the presenter adds, removes and shows the tab fragments, and asks
 * for the profile to be completed.
 */
package com.dormetia.odm.kissfit.ui.view;

import com.dormetia.odm.kissfit.ui.basic.BaseFragment;
import com.dormetia.odm.kissfit.ui.basic.BaseView;

/**
 * 主界面,承载三个tab
 */
public interface MainView extends BaseView {

    void addFragment(BaseFragment fragment);

    void delFragment(BaseFragment fragment);

    void showFragment(BaseFragment fragment);

    /**
     * 用户资料未完善时提示补全
     */
    void unfinishedRegisterInfo();
}
