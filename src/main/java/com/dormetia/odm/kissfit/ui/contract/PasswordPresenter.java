package com.dormetia.odm.kissfit.ui.contract;

import com.dormetia.odm.kissfit.ui.main.model.callback.PasswordCallback;

/**
 * 忘记密码相关的业务逻辑低层接口
 */
public interface PasswordPresenter {

    /**
     * 获取邮箱验证码
     * @param toEmail 邮箱
     * @param listener 回调Handler
     */
    void  verifyCodeEmail(String toEmail,PasswordCallback listener);

    /**
     * 验证邮箱
     * @param toEmail 邮箱
     * @param vcode 验证码
     * @param listener 回调Handler
     */
    void  checkVerificationCode(String toEmail,String vcode,PasswordCallback listener);

    /**
     * 更新密码
     * @param toEmail
     * @param vcode
     * @param newPwd
     * @param listener
     */
    void updatePwd(String toEmail,String vcode,String newPwd,PasswordCallback listener);

}
