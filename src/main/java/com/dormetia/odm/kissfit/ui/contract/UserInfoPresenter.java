package com.dormetia.odm.kissfit.ui.contract;

import com.dormetia.odm.kissfit.ui.main.model.callback.UserInfoCallback;

/**
 * 业务逻辑低层接口
 */
public interface UserInfoPresenter {

    /**
     * 获取最新的用户信息
     * @param listener
     */
    void getNewUserInfo(UserInfoCallback listener);
}
