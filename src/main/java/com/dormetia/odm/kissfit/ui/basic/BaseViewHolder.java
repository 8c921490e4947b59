/*
 * Base RecyclerView holder whose subclasses bind one item of type T to the wrapped itemView
 * through refreshItem.
 */
package com.dormetia.odm.kissfit.ui.basic;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 基类ViewHolder
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }
    /**
     * 刷新数据
     * @param t 泛型数据
     */
    public abstract void refreshItem(T t);
}
