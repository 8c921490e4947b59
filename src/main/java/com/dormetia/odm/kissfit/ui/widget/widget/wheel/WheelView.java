/*
 * Draws a vertical wheel of adapter rows and moves it by touch or by animation. Every move goes
 * through doScroll, which adds pixels to scrollingOffset and turns each whole row passed into a
 * change of currentItem. onDraw places the rows around the middle from those two values alone.
 * Drags call doScroll directly, while flings, snaps and animated selection run a Scroller that
 * scrollStep advances on the main-thread Handler; scrollStep calls justify when the scroller stops
 * between rows, and finishScrolling once the wheel rests on a row. The row height is measured once
 * from item 0 and cached until the data changes.
 */
package com.dormetia.odm.kissfit.ui.widget.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.dormetia.odm.kissfit.common.util.SystemUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.adapter.WheelAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件. Rows are the adapter's item views stacked vertically, with the current item in the
 * middle; they are drawn, not added as children, so the adapter gets no parent. A drag moves
 * the rows, a fling keeps them going, and both end by snapping to an item. Not cyclic.
 */
public class WheelView extends View {
    /**
     * onMeasure asks for this many rows of height, e.g. 5 * 40 = 200 px for 40 px rows.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Delay in ms between the animation frames that scrollStep posts.
     */
    private static final int FRAME_DELAY = 16;
    /**
     * Duration in ms of an animated setCurrentItem; justify snaps in half of it, 200 ms.
     */
    private static final int SCROLL_DURATION = 400;

    private WheelAdapter viewAdapter;
    private int currentItem = 0;
    /**
     * Item that an animated setCurrentItem is moving to, -1 otherwise.
     */
    private int targetItem = -1;
    /**
     * Cached row height. 0 means not measured yet or no items, and drawing, measuring and touch
     * all treat 0 as nothing to show.
     */
    private int itemHeight = 0;
    /**
     * Pixel offset of the rows from their rest position; positive moves them down, towards the
     * first item. doScroll keeps it within one row.
     */
    private int scrollingOffset = 0;
    /**
     * True between startScrolling and finishScrolling, which keeps the listener calls paired.
     */
    private boolean isScrollingPerformed;

    /**
     * Passed back to the adapter as the convert view for every item row, as emptyView is for every
     * empty row, so one view of each kind is rebound and drawn over and over.
     */
    private View itemView;
    private View emptyView;
    private final Paint bandPaint = new Paint();

    private final Scroller scroller;
    private final Handler handler = new Handler();
    /**
     * Scroller position at the previous frame. scrollStep feeds doScroll only the difference, so
     * this is reset to 0 before each new fling or startScroll that begins at 0.
     */
    private int lastScrollY;
    private VelocityTracker velocityTracker;
    private float downY;
    /**
     * Y already turned into scrolling. Only whole pixels are consumed, so a fraction carries into
     * the next move instead of being lost.
     */
    private float lastTouchY;
    private boolean dragged;
    private final int touchSlop;
    private final int minFlingVelocity;

    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();
    private final List<OnWheelClickListener> clickingListeners = new LinkedList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Forces the next getItemHeight to measure item 0 again; the relayout follows because
            // the wanted height is five rows.
            itemHeight = 0;
            requestLayout();
            invalidate();
        }
    };

    /**
     * One animation frame: moves by what the scroller advanced; once it has stopped, snaps to an
     * item or finishes.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                doScroll(y - lastScrollY);
                lastScrollY = y;
                // Re-queues itself for as long as the scroller is still running.
                handler.postDelayed(this, FRAME_DELAY);
            } else if (scrollingOffset != 0) {
                // The scroller stopped between rows, so a short snap starts; when that snap ends
                // this branch finds offset 0 and finishes.
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        bandPaint.setColor(0xFFDDDDDD);
        bandPaint.setStrokeWidth(SystemUtil.dipTopx(context, 1));
        setVerticalFadingEdgeEnabled(true);
        setFadingEdgeLength(SystemUtil.dipTopx(context, 48));
    }

    public void setViewAdapter(WheelAdapter adapter) {
        if (viewAdapter != null) {
            // Unregistering keeps changes in the old adapter from resetting this wheel.
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        // Called directly so that a new adapter also drops the cached row height and triggers a
        // relayout.
        dataObserver.onChanged();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Jumps to the item without telling the scrolling listeners. An index out of range is ignored.
     * While an animated move to the same index runs, that move goes on.
     */
    public void setCurrentItem(int index) {
        if (!isValidItem(index) || (index == targetItem && isScrollingPerformed)) {
            return;
        }
        // Stopping the scroller makes any queued frame find it finished with offset 0, so that
        // frame calls finishScrolling and the listeners still get the end of an interrupted move.
        scroller.forceFinished(true);
        currentItem = index;
        scrollingOffset = 0;
        invalidate();
    }

    /**
     * Animated: scrolls to the item, with onScrollingStarted now and onScrollingFinished once it
     * has settled. Without animation, or before the first layout, it is setCurrentItem(index).
     */
    public void setCurrentItem(int index, boolean animated) {
        if (!animated || getItemHeight() == 0) {
            setCurrentItem(index);
        } else if (isValidItem(index)) {
            targetItem = index;
            startScrolling();
            // Positive distances move rows down toward item 0, e.g. current 2, index 5, rows 40
            // px, offset 0 gives -120: three rows up, ending on item 5.
            animateBy((currentItem - index) * itemHeight - scrollingOffset, SCROLL_DURATION);
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickListener listener) {
        clickingListeners.add(listener);
    }

    private boolean isValidItem(int index) {
        // Also false for every index while no adapter is set.
        return viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount();
    }

    /**
     * Height of one row, taken from the first item view as it measures itself.
     */
    private int getItemHeight() {
        if (itemHeight == 0 && isValidItem(0)) {
            // UNSPECIFIED lets the row take its natural height, such as text plus the vertical
            // padding BaseWheelAdapter adds.
            getRowView(0).measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemHeight = itemView.getMeasuredHeight();
        }
        return itemHeight;
    }

    /**
     * The view of row index, or of an empty row. Rows are not added as children, so they get their
     * layout params here.
     */
    private View getRowView(int index) {
        View view;
        if (isValidItem(index)) {
            view = itemView = viewAdapter.getItem(index, itemView, null);
        } else {
            view = emptyView = viewAdapter.getEmptyItem(emptyView, null);
        }
        // Only views without layout params get them, so params an adapter sets itself are kept.
        if (view != null && view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the item view's last measured width, which the pass in getItemHeight sets
        // after each data change.
        int width = getItemHeight() > 0 ? itemView.getMeasuredWidth() : 0;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // Full strength on both edges keeps the top and bottom rows fading at all times, over the
        // 48 dp set in the constructor.
        return 1f;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemHeight() == 0) {
            return;
        }
        int width = getWidth();
        // Top of the middle row, e.g. (200 - 40) / 2 = 80 for a 200 px view with 40 px rows.
        int centerTop = (getHeight() - itemHeight) / 2;
        // Rows drawn on each side of the current one, e.g. 200 / 40 / 2 + 1 = 3, giving seven
        // rows; the extra row covers the part an offset exposes.
        int half = getHeight() / itemHeight / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            // Indices before 0 or past the end give the empty row, and a null empty view leaves
            // that slot blank.
            View view = getRowView(i);
            if (view == null) {
                continue;
            }
            // The same view is rebound for each index, so it must be measured and laid out again
            // before every draw.
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, itemHeight);
            canvas.save();
            // Row i sits (i - currentItem) rows from the middle, shifted by the offset, e.g. 80 +
            // 1 * 40 + 10 = 130 for the next row with a 10 px offset.
            canvas.translate(0, centerTop + (i - currentItem) * itemHeight + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // Selection band around the middle row.
        canvas.drawLine(0, centerTop, width, centerTop, bandPaint);
        canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, bandPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemHeight() == 0) {
            // Not consuming the event lets a wheel with no items pass touches on.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over a vertical drag on the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch stops any fling or snap, and also its queued frame, so the finger takes
                // over at the current offset.
                scroller.forceFinished(true);
                handler.removeCallbacks(scrollStep);
                downY = lastTouchY = event.getY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop still counts as a possible tap.
                if (!dragged && Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                    // Dropping the animated target lets a later setCurrentItem with that index
                    // take effect.
                    targetItem = -1;
                    startScrolling();
                }
                if (dragged) {
                    int delta = (int) (event.getY() - lastTouchY);
                    doScroll(delta);
                    lastTouchY += delta;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 1000 gives px per second, the same unit as minFlingVelocity.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (dragged && Math.abs(velocity) > minFlingVelocity) {
                    lastScrollY = 0;
                    // The fling starts at 0 with unbounded limits; doScroll stops it at the first
                    // or last item through forceFinished.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                }
                // Flings, or snaps and finishes a scroll that the touch stopped.
                handler.post(scrollStep);
                // A cancelled gesture, or one that dragged, reports no click.
                if (!dragged && event.getAction() == MotionEvent.ACTION_UP) {
                    notifyClick(event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Reports the tapped row: rows are counted from the middle one.
     */
    private void notifyClick(float y) {
        // Example: a 200 px view with 40 px rows and a tap at y 185 gives round((185 - 100) / 40)
        // = 2, two rows below the current one.
        int index = currentItem + Math.round((y - getHeight() / 2f) / itemHeight);
        if (isValidItem(index)) {
            for (OnWheelClickListener listener : clickingListeners) {
                listener.onItemClicked(this, index);
            }
        }
    }

    /**
     * Moves the rows by delta px. Whole rows passed change the current item; the first and last
     * items stop the rows at the middle.
     */
    private void doScroll(int delta) {
        int count = viewAdapter.getItemsCount();
        scrollingOffset += delta;
        // Integer division truncates toward zero, e.g. rows 40, current 3, offset 10 plus delta 45
        // gives 55 / 40 = 1, so pos 2 and an offset of 55 - 40 = 15; this keeps the offset under
        // one row.
        int pos = Math.min(Math.max(currentItem - scrollingOffset / itemHeight, 0), count - 1);
        scrollingOffset -= (currentItem - pos) * itemHeight;
        currentItem = pos;
        // Past the first or last item the rows rest at the middle and any fling stops, since no
        // further item exists.
        if ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0)) {
            scrollingOffset = 0;
            scroller.forceFinished(true);
        }
        invalidate();
    }

    /**
     * Snaps to the nearer of the two rows the offset lies between.
     */
    private void justify() {
        int distance = -scrollingOffset;
        // Offsets beyond half a row snap onward, e.g. rows 40 and offset 25 give 15, completing
        // the row; an offset of 10 gives -10, back to the current row.
        if (scrollingOffset > itemHeight / 2) {
            distance = itemHeight - scrollingOffset;
        } else if (scrollingOffset < -itemHeight / 2) {
            distance = -itemHeight - scrollingOffset;
        }
        animateBy(distance, SCROLL_DURATION / 2);
    }

    private void animateBy(int distance, int duration) {
        // Removing a queued frame before posting keeps a single chain of frames running.
        handler.removeCallbacks(scrollStep);
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, duration);
        handler.post(scrollStep);
    }

    private void startScrolling() {
        // The flag keeps a second start, e.g. an animated setCurrentItem during a drag, from
        // notifying again.
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        // Clearing the target lets a later setCurrentItem with the same index apply.
        targetItem = -1;
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
