package com.dormetia.odm.kissfit.ui.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.dormetia.odm.kissfit.logic.bean.ReportValueBean;
import com.dormetia.odm.kissfit.ui.widget.view.report.CurveAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** One finger stroke from x1 to x2 along row height y, as the screen sends it. */
    private static void stroke(View view, float x1, float x2, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y - 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x2, y - 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, x2, y - 2, 0));
    }

    @Test
    public void liftingAfterADragEndsTheNestedScrollAndStillSnaps() {
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public boolean onStartNestedScroll(View child, View target, int axes) {
                return true;
            }
        };
        MyScrollView scrollView = new MyScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(2000);
        scrollView.addView(content);
        parent.addView(scrollView, new FrameLayout.LayoutParams(100, 400));
        activity.setContentView(parent);
        idle();

        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 300, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 50, 200, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 50, 100, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 50, 100, 0));
        assertFalse(scrollView.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH));
        idle();
        assertEquals(ProgressView.ringSize, scrollView.getScrollY());
    }

    @Test
    public void swipingAnOpenRowFurtherLeftKeepsItOpen() {
        SwipeListView list = new SwipeListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        activity.setContentView(list);
        idle();
        View row = list.getChildAt(0);
        float y = row.getHeight() / 2f;
        int button = list.getRightViewWidth();

        stroke(list, 250, 250 - button, y);
        idle();
        assertEquals(button, row.getScrollX());
        stroke(list, 250, 250 - button, y);
        idle();
        assertEquals(button, row.getScrollX());
        stroke(list, 150, 150 + button, y); // a swipe back to the right closes it
        idle();
        assertEquals(0, row.getScrollX());
    }

    @Test
    public void aRecycledPointShowsItsOwnSelection() {
        List<ReportValueBean> values = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            ReportValueBean value = new ReportValueBean();
            value.setValueText("" + i);
            values.add(value);
        }
        RecyclerView chart = new RecyclerView(activity);
        chart.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        CurveAdapter adapter = new CurveAdapter(values, activity);
        chart.setAdapter(adapter);
        activity.setContentView(chart);
        idle();
        adapter.selectItem(chart.getChildAt(0));
        int step = chart.getChildAt(0).getWidth();

        for (int i = 0; i < 40; i++) {
            chart.scrollBy(step, 0);
        }
        for (int i = 0; i < chart.getChildCount(); i++) {
            assertFalse((boolean) ReflectionHelpers.getField(chart.getChildAt(i), "selected"));
        }
        for (int i = 0; i < 40; i++) {
            chart.scrollBy(-step, 0);
        }
        assertTrue((boolean) ReflectionHelpers.getField(chart.findViewHolderForAdapterPosition(0).itemView, "selected"));
    }
}
