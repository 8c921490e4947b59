/*
 * Screen contract; the presenter builds the member list adapter and hands it over.
 */
package com.dormetia.odm.kissfit.ui.view;

import android.support.v7.widget.RecyclerView;

import com.dormetia.odm.kissfit.ui.basic.BaseView;

/**
 * 家庭成员界面
 */
public interface FamilyMemberView extends BaseView {

    void setAdapter(RecyclerView.Adapter adapter);
}
