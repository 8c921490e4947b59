/*
 * Screen contract; the presenter builds the history list adapter and hands it over.
 */
package com.dormetia.odm.kissfit.ui.view;

import android.support.v7.widget.RecyclerView;

import com.dormetia.odm.kissfit.ui.basic.BaseView;

/**
 * 历史体重界面
 */
public interface WeightHistoryView extends BaseView {

    void setAdapter(RecyclerView.Adapter adapter);
}
