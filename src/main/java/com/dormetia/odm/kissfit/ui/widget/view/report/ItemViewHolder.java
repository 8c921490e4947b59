/*
 * Holds a single curve item view for the adapter and adds no state of its own.
 */
package com.dormetia.odm.kissfit.ui.widget.view.report;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 自定义ViewHolder
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View itemView) {
        super(itemView);
    }
}
