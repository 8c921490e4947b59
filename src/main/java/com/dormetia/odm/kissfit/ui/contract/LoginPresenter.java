package com.dormetia.odm.kissfit.ui.contract;

import com.dormetia.odm.kissfit.ui.main.model.callback.LoginCallback;

/**
 * 业务逻辑低层接口
 */
public interface LoginPresenter {
    /**
     * 登入
     * @param userName 用户名
     * @param passWord 密码
     * @param listener 回调函数
     */
    void login(String userName,String passWord,LoginCallback listener);
}
