/*
 * Turns touches on a RecyclerView into item taps and long presses. Each intercepted event runs
 * through a GestureDetector, and the child view under the touch point is looked up. Events are
 * never consumed, so scrolling and the items' own click handling keep working.
 */
package com.dormetia.odm.kissfit.ui.main.recycler.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 列表条目点击监听: reports a tap on an item as onItemClick and a long press as onItemLongClick.
 * Subclasses override the one they need.
 */
public class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector is built lazily on the first event, because a context is only available
        // once a list delivers touches. It then stays bound to that first RecyclerView, so one
        // instance must serve only one list.
        if (gestureDetector == null) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    RecyclerView.ViewHolder vh = findHolder(e);
                    if (vh != null) {
                        onItemClick(vh);
                    }
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    RecyclerView.ViewHolder vh = findHolder(e);
                    if (vh != null) {
                        onItemLongClick(vh);
                    }
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        // The touch goes on to the list, so it still scrolls.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private RecyclerView.ViewHolder findHolder(MotionEvent e) {
        // The event's coordinates are relative to the RecyclerView, as findChildViewUnder expects.
        // A touch in a gap between items yields null, and no callback fires.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        return child == null ? null : recyclerView.getChildViewHolder(child);
    }

    public void onItemClick(RecyclerView.ViewHolder vh) {
    }

    public void onItemLongClick(RecyclerView.ViewHolder vh) {
    }
}
