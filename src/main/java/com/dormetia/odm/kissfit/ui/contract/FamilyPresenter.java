package com.dormetia.odm.kissfit.ui.contract;

import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.main.model.callback.DelUserListener;

/**
 * 业务逻辑低层接口
 */
public interface FamilyPresenter {

    /**
     * 删除家庭成员
     * @param base 待删除家庭成员
     * @param listener 回调Handler
     */
    void delFamilyMember(UserBase base , DelUserListener listener);
}
