package com.dormetia.odm.kissfit.ui.contract;

import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.main.model.callback.RegisterCallback;

/**
 * 业务逻辑低层接口
 */
public interface RegisterPresenter {
    /**
     * 注册用户
     * @param userName 用户名
     * @param passWord 密码
     * @param listener 回调函数
     */
    void register(String userName, String passWord, RegisterCallback listener);

    /**
     * 补全未完成的资料,完成注册流程
     * @param info 用户信息
     * @param listener 回调函数
     */
    void registerUnfinishedInfo(UserBase info,RegisterCallback listener);
}
