package com.dormetia.odm.kissfit.ui.widget.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.height.WheelPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aNullUrlDropsThePreviousImage() {
        FenvatiaDraweeView view = new FenvatiaDraweeView(activity);
        activity.setContentView(view);
        view.displayImage("res:///" + R.drawable.ic_male, 0, 0, null);
        assertNotNull(view.getController());

        final boolean[] loaded = {true};
        view.displayImage(null, R.drawable.ic_female, 0, ok -> loaded[0] = ok);
        assertFalse(loaded[0]);
        assertNull(view.getController());
    }

    @Test
    public void showBottomShowsOverTheActivityWindow() {
        List<WheelPopup.SelectableItem> items = new ArrayList<>();
        items.add(new WheelPopup.SelectableItem());
        items.get(0).setText("kg");
        WheelPopup picker = new WheelPopup(activity, items, 0);
        picker.getPopupWindow().showBottom();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.getPopupWindow().isShowing());
        assertSame(activity.getWindow().getDecorView().getWindowToken(), picker.getPopupWindow().getContentView().getApplicationWindowToken());
    }
}
