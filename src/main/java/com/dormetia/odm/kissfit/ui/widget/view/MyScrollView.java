/*
 * A NestedScrollView that records the latest vertical scroll offset and forwards each scroll
 * change to an optional listener. When a touch is released, it snaps either to the top or to
 * ProgressView.ringSize, depending on which side of half that distance the offset lies.
 */
package com.dormetia.odm.kissfit.ui.widget.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class MyScrollView extends NestedScrollView {
    private Context context = null;
    private OnScrollViewListener scrollListener = null;
    /**
     * Written by onScrollChanged and read on ACTION_UP to choose the snap target.
     */
    private int scrollY = 0;

    public MyScrollView(Context context) {
        this(context, null);
        this.context = context;
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Stored before the listener runs, so the value is current when a touch is released.
        scrollY = t;
        Log.e("--->", String.valueOf(t));

        if (scrollListener != null) {
            scrollListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                // E.g. with ringSize 400, an offset of 200 or less snaps to 0 and anything above
                // snaps to 400.
                if (scrollY <= ProgressView.ringSize / 2) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollTo(0, 0);
                        }
                    }, 0);
                } else {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollTo(0, ProgressView.ringSize);
                        }
                    }, 0);
                }

                // NestedScrollView still ends the drag and releases the edge glow; the posted snap
                // then replaces any fling it starts.
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * Replaces any earlier listener; null stops the notifications.
     */
    public void setOnScrollViewListener(OnScrollViewListener listener) {
        this.scrollListener = listener;
    }

    public interface OnScrollViewListener {
        void onScrollChanged(MyScrollView myScrollView, int x, int y, int oldX, int oldY);
    }
}
