/*
 * Exercises the height wheel popup opened from the add-member form using synthetic touches. touch
 * and tapRow send real MotionEvents through dispatchTouchEvent, so the wheels' own gesture
 * handling decides each result. Rows are located by measuring an adapter item, and the wheel's
 * middle row is the selected one. The test switches the unit wheel from ft/in to cm, drags and
 * taps the cm wheel, saves, and checks the form's height row and that the popup closed.
 */
package com.dormetia.odm.kissfit.ui.widget.widget.wheel.height;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ui.activity.AddMemberActivity;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.adapter.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HeightPickerTest {

    private static void touch(View wheel, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single pointer at the wheel's horizontal centre, using uptime for both the down time
        // and the event time, as MotionEvent stamps expect.
        MotionEvent event = MotionEvent.obtain(now, now, action, wheel.getWidth() / 2f, y, 0);
        wheel.dispatchTouchEvent(event);
        // The event is only needed for this one dispatch, so it goes back to the pool at once.
        event.recycle();
    }

    /** A tap on the row k rows below the middle one. */
    private static void tapRow(View wheel, int k, int rowHeight) {
        // The middle row sits at half the wheel's height; a negative k taps above it and a
        // positive k below.
        float y = wheel.getHeight() / 2f + k * rowHeight;
        touch(wheel, MotionEvent.ACTION_DOWN, y);
        touch(wheel, MotionEvent.ACTION_UP, y);
        // Two seconds of looper time let the wheel finish scrolling to the tapped row and report
        // the change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void pickingAHeightOnTheAddMemberFormSwitchesToCmAndFillsTheHeightRow() {
        AddMemberActivity form = Robolectric.buildActivity(AddMemberActivity.class).setup().get();
        TextView heightRow = form.findViewById(R.id.id_height_val_tv);
        heightRow.performClick();
        // The popup is shown through the looper, so it only exists once the queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View sheet = popup.getContentView();
        View cm = sheet.findViewById(R.id.height_cm), unit = sheet.findViewById(R.id.height_unit);
        TextView shown = sheet.findViewById(R.id.height_tv);
        // The form starts at 175 cm in ft/in: 5' 9''.
        assertTrue(shown.getText().toString().startsWith("5' 9''"));
        // A row is as tall as the adapter's item view measures itself.
        View item = new NumericWheelAdapter(form, 100, 226).getItem(0, null, null);
        // A 0 spec is UNSPECIFIED, so the item reports its natural height, which the test takes as
        // the wheel's row height.
        item.measure(0, 0);
        int row = item.getMeasuredHeight();

        // One row above the middle of the unit wheel is cm, which makes the cm wheel visible and
        // shows the value in cm.
        tapRow(unit, -1, row);                       // the cm row, above ft/in
        assertEquals(View.VISIBLE, cm.getVisibility());
        assertEquals("175" + form.getString(R.string.guideBodyCm), shown.getText().toString());

        // Drag the cm rows up by three rows and a bit, then hold and let go: it snaps to 178.
        float y = cm.getHeight() / 2f, end = y - 3.2f * row;
        touch(cm, MotionEvent.ACTION_DOWN, y);
        // Ten evenly spaced moves with 100 ms of looper time after each make a slow drag that the
        // wheel follows step by step; from 175, three rows and a fifth end past 178, and the
        // leftover fifth of a row is less than half, so the snap settles on 178.
        for (int i = 1; i <= 10; i++) {
            touch(cm, MotionEvent.ACTION_MOVE, y + (end - y) * i / 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        touch(cm, MotionEvent.ACTION_MOVE, end);
        touch(cm, MotionEvent.ACTION_UP, end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("178" + form.getString(R.string.guideBodyCm), shown.getText().toString());

        // Two rows below the middle, starting from 178, is 180.
        tapRow(cm, 2, row);                          // 180
        sheet.findViewById(R.id.btn_save_tv).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Saving copies the value to the form's height row in cm and closes the popup.
        assertEquals("180" + form.getString(R.string.guideBodyCm), heightRow.getText().toString());
        assertFalse(popup.isShowing());

        form.findViewById(R.id.id_back_iv).performClick();   // the title bar's back icon
        assertTrue(form.isFinishing());
    }
}
