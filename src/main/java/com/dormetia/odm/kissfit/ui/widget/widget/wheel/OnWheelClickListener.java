/*
 * Callback that WheelView invokes with the index of a tapped item.
 */
package com.dormetia.odm.kissfit.ui.widget.widget.wheel;

/**
 * 滚轮点击监听: a tap without a drag on a row that holds an item.
 */
public interface OnWheelClickListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
