/*
 * Callbacks that WheelView pairs around each move of the wheel: one start, then one finish after
 * snapping.
 */
package com.dormetia.odm.kissfit.ui.widget.widget.wheel;

/**
 * 滚轮滚动监听: a drag, fling or animated move starts, then ends once the wheel has snapped to an
 * item, so getCurrentItem is final in onScrollingFinished.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
