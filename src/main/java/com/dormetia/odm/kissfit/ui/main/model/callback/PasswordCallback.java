/*
 * Receives password-reset outcomes; mailing the code has its own success method.
 */
package com.dormetia.odm.kissfit.ui.main.model.callback;

/**
 * 忘记密码相关的结果回调
 */
public interface PasswordCallback {

    void onSuccess();

    void onError(int errorCode);

    /**
     * 验证码邮件已发送
     */
    void onVerifyCodeSuccess();
}
