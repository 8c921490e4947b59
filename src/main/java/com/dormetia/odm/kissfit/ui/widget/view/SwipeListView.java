/*
 * Lets ListView rows slide left to uncover a strip of rightViewWidth pixels at their right edge.
 * onInterceptTouchEvent records where each press starts and which row it hit, keeping the row of
 * the previous press in previousView, and on release closes an open row unless the press lands on
 * that row's strip. onTouchEvent fixes the gesture's direction once, drags the row with scrollTo
 * while the move is horizontal, and on release opens or closes the row. Opening and closing are
 * animated by SwipeAnimHandler, which scrolls the row in steps 10 ms apart. Only one open row is
 * tracked, through rightViewOpen together with previousView and currentView.
 */
package com.dormetia.odm.kissfit.ui.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dormetia.odm.kissfit.common.util.SystemUtil;

/**
 * ListViwe侧滑
 */
public class SwipeListView extends ListView {

    /**
     * 右侧按钮宽度
     */
    private int rightViewWidth = 80;
    /**
     * previousView is the row under the previous press and currentView the row under this one; the
     * open and close rules compare them.
     */
    private View   previousView, currentView;
    private float downX, downY;
    private final int animDuration = 100;
    /**
     * Set as soon as an open starts and cleared as soon as a close starts, not when the animation
     * ends.
     */
    private boolean rightViewOpen;
    private final int scrollStep = 10;

    public SwipeListView(Context context) {
        super(context);
        // rightViewWidth starts in dp and each constructor converts it to px.
        rightViewWidth = SystemUtil.dipTopx(getContext(), rightViewWidth);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rightViewWidth = SystemUtil.dipTopx(getContext(), rightViewWidth);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rightViewWidth = SystemUtil.dipTopx(getContext(), rightViewWidth);
    }

    /**
     * 重置当前View
     */

    private void resetCurrentView() {
        // Clears the pressed state so a swipe does not leave the row highlighted as if it were
        // tapped.
        if (currentView != null) {
            currentView.setPressed(false);
            setPressed(false);
            refreshDrawableState();
        }
    }

    /**
     * 展开侧滑按钮
     *
     * @param view
     */
    private void openRightView(View view) {
        // Each open or close uses a new handler on the calling thread's looper; arg1 is the start
        // scroll and arg2 the target, where rightViewWidth means fully open.
        Message msg = new SwipeAnimHandler().obtainMessage();
        msg.obj = view;
        msg.arg1 = view.getScrollX();
        msg.arg2 = rightViewWidth;
        msg.sendToTarget();
        rightViewOpen = true;
    }

    /**
     * 合起侧滑按钮
     *
     * @param view
     */
    private void closeRightView(View view) {
        // Nothing happens when no row has been pressed yet or the target is null, and
        // rightViewOpen keeps its value.
        if (currentView != null && view != null) {
            Message msg = new SwipeAnimHandler().obtainMessage();
            msg.obj = view;
            msg.arg1 = view.getScrollX();
            msg.arg2 = 0;
            msg.sendToTarget();
            rightViewOpen = false;
        }
    }

    /**
     * True when x lies left of the strip, that is, on the row's content.
     */
    private boolean isInContent(float xPos) {
        boolean canSwipe;
        if (xPos < getWidth() - rightViewWidth) {
            canSwipe = true;
        } else {
            canSwipe = false;
        }
        return canSwipe;
    }

    private boolean footerSwipeable = false;
    private boolean headerSwipeable = false;

    public void setFooterAndHeaderCanSwipe(boolean footer, boolean header) {
        headerSwipeable = header;
        footerSwipeable = footer;
    }

    public void setHeaderViewCanSwipe(boolean headerSwipeable) {
        this.headerSwipeable = headerSwipeable;
    }

    public void setFooterViewCanSwipe(boolean footerSwipeable) {
        this.footerSwipeable = footerSwipeable;
    }

    private boolean isSwipeablePosition(float downX, float downY) {
        boolean swipeablePosition;
        // Rows before the footers always qualify, and so does a point on no row, because
        // pointToPosition returns -1 there.
        if (footerSwipeable || pointToPosition((int) downX, (int) downY) < (getCount() - getFooterViewsCount())) {
            swipeablePosition = true;
        } else {
            swipeablePosition = false;
        }
        return swipeablePosition;
    }

    private boolean isNotHeader(float downX, float downY) {
        // Only presses on header rows are rejected, and only when headers may not swipe; -1 (no
        // row) passes.
        if (!headerSwipeable) {
            final int position = this.pointToPosition((int) downX, (int) downY);
            if (position >= 0 && position < this.getHeaderViewsCount()) {
                return false;
            }
        }

        return true;
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    public void setRightViewWidth(int rightViewWidth) {
        // Takes pixels, unlike the dp default that the constructors convert.
        this.rightViewWidth = rightViewWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final float nowX = event.getX();
        final float nowY = event.getY();
        switch (event.getAction()) {
            // Clears the direction so each gesture decides it again.
            case MotionEvent.ACTION_DOWN:
                isHorizontalSwipe = null;
                downX = nowX;
                downY = nowY;
                int position = pointToPosition((int) downX, (int) downY);
                if (position >= 0) {
                    // ListView keeps only the visible rows as children, so the child index is the
                    // adapter position minus the first visible position.
                    View view = getChildAt(position - getFirstVisiblePosition());
                    previousView = currentView;
                    currentView = view;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float differX = nowX - downX;
                float differY = nowY - downY;
                // Takes the gesture from the row's children only after a move of at least 5 px on
                // both axes.
                if (Math.abs(differX) >= 5 && Math.abs(differY) >= 5)
                    return true; //ListView里面的子控件的事件被拦截

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release with a row open, a press on that same row's content closes it and a
                // press on its strip keeps it open. A press on any other row closes the open one.
                if (rightViewOpen) {
                    if (previousView == currentView) {
                        if (isInContent(nowX)) {
                            closeRightView(previousView);
                        } //点击已侧滑View的右侧按钮则不收回
                    } else {
                        closeRightView(previousView);
                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Null until the direction is decided, then fixed for the rest of the gesture.
     */
    private Boolean isHorizontalSwipe;

    private boolean resolveSwipeDirection(float differX, float differY) {
        final float threshold = 30f; //阈值设置
        final float horizontalToVerticalRatio = 2.0f; //水平与垂直方向的比率
        // Decides only once one axis passes 30 px and is more than twice the other. dx 40 with dy
        // 15 is horizontal; dx 40 with dy 25 stays undecided and returns false.
        if (Math.abs(differX) > threshold && Math.abs(differX) > Math.abs(differY) * horizontalToVerticalRatio) {
            isHorizontalSwipe = true;
            return true;
        } else if (Math.abs(differY) > threshold && Math.abs(differY) > Math.abs(differX) * horizontalToVerticalRatio) {
            isHorizontalSwipe = false;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float nowX = event.getX();
        float nowY = event.getY();

        // The check uses the down position, so the whole gesture is judged by where it began.
        if (isSwipeablePosition(downX, downY) && isNotHeader(downX, downY)) {
            if (currentView == null) {
                return super.onTouchEvent(event);
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    float differX = nowX - downX;
                    float differY = nowY - downY;
                    // isHorizontalSwipe is either already set or has just been set by
                    // resolveSwipeDirection, so unboxing it below never meets null.
                    if (isHorizontalSwipe != null || resolveSwipeDirection(differX, differY)) {
                        // A vertical move closes any open row and leaves the scrolling to
                        // ListView.
                        if (!isHorizontalSwipe) {
                            if (rightViewOpen) {
                                closeRightView(previousView);
                            }
                            break;
                        }

                        //手指当前左移超过某个View 把该View自动左移 并且把右侧按钮也移动出来
                        if (rightViewOpen && previousView != currentView) {
                            // A horizontal drag on another row closes the open one first.
                            closeRightView(previousView);
                        }

                        // Dragging the open row starts from its open offset: with a width of 160,
                        // a 30 px drag to the right scrolls it to 130.
                        if (rightViewOpen && previousView == currentView) {
                            differX -= rightViewWidth;
                        }

                        //给View滚动添加一个滚动的上下限
                        if (differX < 0 && differX > -rightViewWidth) {
                            // A positive scrollTo x moves the content left; offsets outside the
                            // open range (0, rightViewWidth) are skipped, so the row stays where
                            // it last was.
                            currentView.scrollTo((int) -differX, 0);
                        }
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    resetCurrentView();
                    // A sideways swipe on the open row itself is settled below, by one animation.
                    if (rightViewOpen && (previousView != currentView || isHorizontalSwipe == null || !isHorizontalSwipe)) {
                        closeRightView(previousView);
                    }
                    // Taps and vertical moves end here, without snapping the row.
                    if (isHorizontalSwipe == null || !isHorizontalSwipe) {
                        break;
                    }
                    //手指离开屏幕 判断View滚动是否超过半个 自动滚回到最初的位置 否则滚到右侧的按钮处
                    if (downX - nowX > rightViewWidth / 2) {
                        // Opens when the finger moved left more than half the strip: with a width
                        // of 160, a 90 px move opens the row and a 70 px move closes it.
                        openRightView(currentView);
                    } else {
                        closeRightView(currentView);
                    }
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * A message that arrives while scrollStep is 0 starts an animation. The handler then re-sends
     * empty messages to itself every 10 ms, moving the row one step each time and clamping at the
     * target.
     */
    @SuppressLint("HandlerLeak")
    class SwipeAnimHandler extends Handler {
        View         animView;
        private boolean animating = false;
        int currentScroll, targetScroll;
        int scrollStep = 0;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (scrollStep == 0) {
                // A new start is ignored while this handler is already animating.
                if (animating) return;
                animating = true;
                animView = (View) msg.obj;
                currentScroll = msg.arg1;
                targetScroll = msg.arg2;
                // The step is a tenth of the distance, truncated: from 0 to 160 it is 16, reaching
                // the target in 10 steps, about 100 ms.
                scrollStep = (int) ((targetScroll - currentScroll) * 10 * 1.0 / 100);

                if (scrollStep < 0 && scrollStep > -1) {
                    scrollStep = -1;
                } else if (scrollStep > 0 && scrollStep < 1) {
                    scrollStep = 1;
                }

                // Distances under 10 px jump straight to the target.
                if (Math.abs(targetScroll - currentScroll) < 10) {
                    animView.scrollTo(targetScroll, 0);
                    stopAnimation();
                    return;
                }
            }

            currentScroll += scrollStep;
            // Overshooting in the step's direction ends the run at exactly the target.
            boolean end = ((scrollStep > 0 && currentScroll > targetScroll) || (scrollStep < 0 && currentScroll < targetScroll));
            if (end) {
                currentScroll = targetScroll;
            }

            animView.scrollTo(currentScroll, 0);
            // Because this is an inner class, invalidate here redraws the list.
            invalidate();

            if (!end) {
                sendEmptyMessageDelayed(0, 10);
            } else {
                stopAnimation();
            }
        }

        /**
         * A zero step makes the next message start a fresh animation.
         */
        private void stopAnimation() {
            animating = false;
            scrollStep = 0;
        }
    }

}
