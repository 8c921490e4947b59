/*
 * Screen contract for the reset flow: countdown ticks for resending the code, the result of
 * checking it, navigation, and a failure notice for the password update.
 */
package com.dormetia.odm.kissfit.ui.view;

import com.dormetia.odm.kissfit.ui.basic.BaseView;

/**
 * 忘记密码界面
 */
public interface VerifyView extends BaseView {

    /**
     * 验证码倒计时
     * @param seconds 剩余秒数
     * @param finished 倒计时是否结束
     * @param buttonFlag 是否正在校验验证码
     */
    void onCountTime(int seconds, boolean finished, boolean buttonFlag);

    void onIntent();

    /**
     * @param type 0:验证码正确 1:验证码错误
     */
    void onNextView(int type);

    void onUpdatePwdFail();
}
