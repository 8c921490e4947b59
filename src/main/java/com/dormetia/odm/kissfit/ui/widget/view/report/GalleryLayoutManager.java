/*
 * A LayoutManager that keeps one scroll offset instead of child positions: item i is centred when
 * scrollOffset equals i * itemWidth. Every layout and every scroll recomputes from that offset
 * which items fall on screen. attach must be used instead of setLayoutManager so that the first
 * position, the scroll listener and the LinearSnapHelper are set up. The listener turns scroll
 * progress and idle states into selection callbacks.
 */
package com.dormetia.odm.kissfit.ui.widget.view.report;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 画廊式布局: a horizontal row of equally wide items in which the selected item sits in the middle.
 * The first and last items can be scrolled to the middle, and a scroll always settles with an
 * item centred.
 */
public class GalleryLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Null until attach.
     */
    RecyclerView recyclerView;

    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Position to centre at the first layout, -1 once that layout has been reported.
     */
    private int firstPosition = -1;
    /**
     * Measured once, from item 0, at the first non-empty layout, and reused after that; every item
     * must be as wide as that one.
     */
    private int itemWidth;
    /**
     * Scroll distance in px; 0 centres item 0, itemWidth centres item 1.
     */
    private int scrollOffset;
    /**
     * The last position reported, so onItemScrollSelected fires once per change of the centre
     * item, not on every scrolled pixel.
     */
    private int scrollSelectedPosition = -1;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int position = getCenterPosition();
            View item = findViewByPosition(position);
            if (position != scrollSelectedPosition && item != null && onItemSelectedListener != null) {
                scrollSelectedPosition = position;
                onItemSelectedListener.onItemScrollSelected(recyclerView, item, position);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // The snap helper may have started a settling scroll for this same idle state.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                notifySelected();
            }
        }
    };

    /**
     * Only HORIZONTAL (0) is laid out.
     */
    public GalleryLayoutManager(int orientation) {
    }

    /**
     * Lays the RecyclerView out with this manager, centred at selectedPos (below 0 counts as 0).
     */
    public void attach(RecyclerView recyclerView, int selectedPos) {
        this.recyclerView = recyclerView;
        // Stored before setLayoutManager, which requests the first layout that reads it.
        firstPosition = Math.max(selectedPos, 0);
        recyclerView.setLayoutManager(this);
        // Scroll listeners are called last added first, so the snap helper sees an idle state first.
        recyclerView.addOnScrollListener(scrollListener);
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        if (itemWidth == 0) {
            // Item 0 is bound only to learn the width; it is recycled at once and laid out again
            // by fill.
            View probe = recycler.getViewForPosition(0);
            measureChildWithMargins(probe, 0, 0);
            itemWidth = getDecoratedMeasuredWidth(probe);
            recycler.recycleView(probe);
        }
        if (firstPosition >= 0) {
            // A pending first position overrides the current offset, clamped to the last item,
            // e.g. 7 with five items centres item 4.
            scrollOffset = Math.min(firstPosition, getItemCount() - 1) * itemWidth;
        }
        // Keeps the offset valid after items are removed, e.g. offset 400 with width 100 and three
        // items drops to 200.
        scrollOffset = Math.min(scrollOffset, (getItemCount() - 1) * itemWidth);
        fill(recycler);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (firstPosition >= 0 && getChildCount() > 0) {
            firstPosition = -1;
            // firstPosition is cleared so that later layouts keep the user's offset instead of
            // jumping back.
            notifySelected();
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        // Clamps the move to 0..(count-1) * itemWidth, e.g. four items of 100 px at offset 290
        // with dx 50 reach 300 and consume only 10, which tells RecyclerView that the edge was
        // hit.
        int target = Math.max(0, Math.min(scrollOffset + dx, (getItemCount() - 1) * itemWidth));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        fill(recycler);
        return consumed;
    }

    /**
     * Lays out again the items that show at the current scroll offset and recycles the rest.
     */
    private void fill(RecyclerView.Recycler recycler) {
        // Every child is detached to scrap, then the visible range is added again; any scrap left
        // over is recycled at the end.
        detachAndScrapAttachedViews(recycler);
        int centerX = getWidth() / 2;
        // Visible range widened by one item on each side, e.g. width 400, itemWidth 100, offset
        // 300: first = max(0, 100/100 - 1) = 0, last = min(count-1, 500/100 + 1) = 6.
        int first = Math.max(0, (scrollOffset - centerX) / itemWidth - 1);
        int last = Math.min(getItemCount() - 1, (scrollOffset + centerX) / itemWidth + 1);
        for (int i = first; i <= last; i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            // Centres item i at centerX when scrollOffset is i * itemWidth, e.g. item 3 at offset
            // 300 gets left = 200 - 50 + 300 - 300 = 150.
            int left = centerX - itemWidth / 2 + i * itemWidth - scrollOffset;
            layoutDecorated(child, left, getPaddingTop(), left + itemWidth, getPaddingTop() + getDecoratedMeasuredHeight(child));
        }
        List<RecyclerView.ViewHolder> scrap = recycler.getScrapList();
        while (!scrap.isEmpty()) {
            // recycleView takes the holder off the scrap list, so the loop ends once the list is
            // empty.
            recycler.recycleView(scrap.get(0).itemView);
        }
    }

    private int getCenterPosition() {
        // Rounds to the nearest item, e.g. with itemWidth 100 an offset of 149 gives 1 and 151
        // gives 2; it gives 0 before any item has been measured.
        return itemWidth == 0 ? 0 : Math.round(scrollOffset / (float) itemWidth);
    }

    private void notifySelected() {
        int position = getCenterPosition();
        View item = findViewByPosition(position);
        // Fires only when the centre item is laid out and a listener is set;
        // scrollSelectedPosition is updated so the next scroll does not report the same item
        // again.
        if (item != null && onItemSelectedListener != null) {
            scrollSelectedPosition = position;
            onItemSelectedListener.onItemSelected(recyclerView, item, position);
        }
    }

    public interface OnItemSelectedListener {
        /**
         * The item in the middle changed while scrolling.
         */
        void onItemScrollSelected(RecyclerView recyclerView, View item, int position);

        /**
         * Scrolling settled with this item in the middle; also once after the first layout.
         */
        void onItemSelected(RecyclerView recyclerView, View item, int position);
    }
}
