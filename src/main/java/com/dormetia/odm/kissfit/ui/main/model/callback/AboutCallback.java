/*
 * Receives the contact-info request's outcome: a parsed ContactInfoBean or an error code.
 */
package com.dormetia.odm.kissfit.ui.main.model.callback;

import com.dormetia.odm.kissfit.logic.bean.ContactInfoBean;

/**
 * 关于信息的结果回调
 */
public interface AboutCallback {

    void onAboutKissFitError(int errorCode);

    void aboutKissFitInfo(ContactInfoBean contactInfoBean);
}
