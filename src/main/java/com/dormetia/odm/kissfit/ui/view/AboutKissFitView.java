/*
 * Screen contract with one method, which displays the parsed contact texts.
 */
package com.dormetia.odm.kissfit.ui.view;

import com.dormetia.odm.kissfit.logic.bean.ContactInfoBean;
import com.dormetia.odm.kissfit.ui.basic.BaseView;

/**
 * 关于界面
 */
public interface AboutKissFitView extends BaseView {

    void showAboutKissFitInfo(ContactInfoBean info);
}
