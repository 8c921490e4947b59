/*
 * A signal with no arguments; receivers read the refreshed user from the local store.
 */
package com.dormetia.odm.kissfit.ui.main.model.callback;

/**
 * 最新用户信息已保存到本地
 */
public interface UserInfoCallback {

    void getNewUserInfo();
}
