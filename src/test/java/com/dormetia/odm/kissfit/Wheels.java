/*
 * Simulates a slow finger drag on a wheel picker through real touch events, running the main
 * looper between moves.
 */
package com.dormetia.odm.kissfit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** A finger on the app's wheel pickers. */
public class Wheels {

    /** Drags the wheel slowly by whole rows (positive: to later items), holds, lets go and lets it settle. */
    public static void drag(View wheel, int rows) {
        // Reads the private int field itemHeight by reflection, so the wheel's class must declare
        // a field of that name.
        int row = ReflectionHelpers.getField(wheel, "itemHeight");
        // Starts at the vertical centre and ends above it by rows + 0.2 rows, because moving the
        // finger up brings later items. Example: itemHeight 50, rows 2 and height 300 give a start
        // of 150 and an end of 40.
        float y = wheel.getHeight() / 2f, end = y - (rows + 0.2f) * row;
        touch(wheel, MotionEvent.ACTION_DOWN, y);
        // Ten equal steps with 100 ms of looper time between them keep the drag slow.
        for (int i = 1; i <= 10; i++) {
            touch(wheel, MotionEvent.ACTION_MOVE, y + (end - y) * i / 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A last move at the end point followed at once by the release at the same spot.
        touch(wheel, MotionEvent.ACTION_MOVE, end);
        touch(wheel, MotionEvent.ACTION_UP, end);
        // Two seconds of looper time let any settling animation finish before the caller reads the
        // wheel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void touch(View wheel, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, wheel.getWidth() / 2f, y, 0);
        wheel.dispatchTouchEvent(event);
        // After dispatch the event is returned to MotionEvent's pool.
        event.recycle();
    }
}
