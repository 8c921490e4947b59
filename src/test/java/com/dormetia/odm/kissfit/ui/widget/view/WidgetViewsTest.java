/*
 * Checks three custom widgets in a bare activity by sending them raw touch, scroll and mouse
 * events. MyScrollView must accept mouse-wheel scrolling after a finger drag has ended. An open
 * SwipeListView row must stay open when swiped left again and must close when swiped right.
 * CurveAdapter must show each recycled point view with the selection of the point it now shows.
 * `idle` advances the main looper by one second so layout and animations settle between steps.
 */
package com.dormetia.odm.kissfit.ui.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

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
    /**
     * The activity is built once per test instance, and each test installs its own content view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** One finger stroke from x1 to x2 along row height y, as the screen sends it. */
    private static void stroke(View view, float x1, float x2, float y) {
        // Every event has down time 0 and a rising event time. The y value drifts by up to 2 px,
        // so the stroke is mostly but not purely horizontal.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y - 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x2, y - 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 150, MotionEvent.ACTION_UP, x2, y - 2, 0));
    }

    /** One finger stroke up the middle of the view from y1 to y2. */
    private static void stroke(View view, float y1, float y2) {
        // Both the last move and the up carry event time 1000, and the up is sent at the same
        // point as the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 500, MotionEvent.ACTION_MOVE, 50, (y1 + y2) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 50, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 50, y2, 0));
    }

    @Test
    public void afterADragIsLiftedTheMouseWheelScrollsAgain() {
        MyScrollView scrollView = new MyScrollView(activity);
        View content = new View(activity);
        // At 2000 px the content is taller than the screen, so there is room to scroll both before
        // and after the drag.
        content.setMinimumHeight(2000);
        scrollView.addView(content);
        activity.setContentView(scrollView);
        idle();
        // Dragging from y 300 to y 100 scrolls the content down, leaving the view in the state a
        // lifted drag leaves behind.
        stroke(scrollView, 300, 100);

        MotionEvent.PointerProperties[] pointer = {new MotionEvent.PointerProperties()};
        pointer[0].toolType = MotionEvent.TOOL_TYPE_MOUSE;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords()};
        // A negative vertical-scroll value on ACTION_SCROLL means wheel movement down, so a
        // handled event must increase scrollY.
        at[0].setAxisValue(MotionEvent.AXIS_VSCROLL, -1);
        int before = scrollView.getScrollY();
        scrollView.dispatchGenericMotionEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_SCROLL, 1, pointer, at,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_MOUSE, 0));
        assertTrue(scrollView.getScrollY() > before);
    }

    @Test
    public void swipingAnOpenRowFurtherLeftKeepsItOpen() {
        SwipeListView list = new SwipeListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        activity.setContentView(list);
        idle();
        View row = list.getChildAt(0);
        float y = row.getHeight() / 2f;
        // The row's open position is its scrollX equal to the right view's width, which is the
        // distance each swipe covers.
        int button = list.getRightViewWidth();

        // The stroke starts at x 250 and moves left by one button width, which opens the row.
        stroke(list, 250, 250 - button, y);
        idle();
        assertEquals(button, row.getScrollX());
        // A second left swipe on the open row must leave scrollX at the button width, neither
        // closing the row nor moving past it.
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
        // 60 values make the list much wider than the screen, so scrolling recycles point views.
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
        // Only the view at adapter position 0 is selected.
        adapter.selectItem(chart.getChildAt(0));
        int step = chart.getChildAt(0).getWidth();

        // After 40 steps of one point width, position 0 is off screen and its view has been reused
        // for other points.
        for (int i = 0; i < 40; i++) {
            chart.scrollBy(step, 0);
        }
        for (int i = 0; i < chart.getChildCount(); i++) {
            // No visible view may still have `selected` set, because none of them now shows
            // position 0.
            assertFalse((boolean) ReflectionHelpers.getField(chart.getChildAt(i), "selected"));
        }
        for (int i = 0; i < 40; i++) {
            chart.scrollBy(-step, 0);
        }
        // After scrolling back, position 0 must show as selected again, whichever view now
        // displays it.
        assertTrue((boolean) ReflectionHelpers.getField(chart.findViewHolderForAdapterPosition(0).itemView, "selected"));
    }
}
