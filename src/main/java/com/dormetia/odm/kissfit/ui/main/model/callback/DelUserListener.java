/*
 * Receives the outcome of deleting a family member: the removed UserBase, or an error code.
 */
package com.dormetia.odm.kissfit.ui.main.model.callback;

import com.dormetia.odm.kissfit.logic.bean.UserBase;

/**
 * 删除家庭成员的结果回调
 */
public interface DelUserListener {

    /**
     * @param user 已在服务器删除的成员
     */
    void onSuccess(UserBase user);

    void onError(int errorCode);
}
