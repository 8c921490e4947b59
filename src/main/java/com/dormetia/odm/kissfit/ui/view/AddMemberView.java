/*
 * Screen contract through which the presenter enables a button or opens the relationship dialog.
 */
package com.dormetia.odm.kissfit.ui.view;

import com.dormetia.odm.kissfit.ui.basic.BaseView;

/**
 * 添加成员界面
 */
public interface AddMemberView extends BaseView {

    void setBtnEnable(boolean enable);

    void showRelationshipDialog();
}
