/*
 * Checks that the data tab's report chart draws one point per day, averages the readings of a day
 * that was weighed twice, and switches between a weight chart and a fat chart. The test opens the
 * tab and waits for the empty-chart view. It then saves four weighings through the home tab's
 * presenter and reads the chart back through helpers: the point count comes from the chart's
 * RecyclerView, the summary from four info views, and the guide-line labels from a recorded
 * canvas. Each helper needs the `chart` and `tabView` fields, which the test sets before any
 * weighing.
 */
package com.dormetia.odm.kissfit.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightBle;
import com.dormetia.odm.kissfit.ui.activity.HomeActivity;
import com.dormetia.odm.kissfit.ui.main.WeightPresenter;
import com.dormetia.odm.kissfit.ui.widget.view.report.NotDataView;
import com.dormetia.odm.kissfit.ui.widget.view.report.ReportDrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class DataTabTest {
    private ReportDrawView chart;
    private View tabView;

    @Test
    public void onePointPerDayWeightOrFatWithTheCentreDaySummed() throws Exception {
        HomeActivity home = ScaleRig.homeForStoredUser();
        home.findViewById(R.id.id_data_layout).performClick();
        List<Fragment> tabs = home.getSupportFragmentManager().getFragments();
        tabView = tabs.get(1).getView();
        chart = tabView.findViewById(R.id.reportView);
        // Before any weighing the chart's last child is a NotDataView, so the saves below start
        // from an empty chart.
        await("true", () -> "" + (chart.getChildAt(chart.getChildCount() - 1) instanceof NotDataView));

        // 1 March with fat, 2 March weight only, 3 March twice with fat
        WeightPresenter presenter = (WeightPresenter) ((HomeTab) tabs.get(0)).getPresenter();
        // The last argument is the point count expected after the save. The 3 March weighings at 8
        // and 9 o'clock both expect 3, because a second weighing on the same day adds no point.
        weigh(presenter, 1, 8, 71, 500, 1);
        weigh(presenter, 2, 8, 72, 0, 2);
        weigh(presenter, 3, 8, 69, 500, 3);
        weigh(presenter, 3, 9, 70, 500, 3);
        // The 69.5 is the mean of 69 and 70 from 3 March. The -2.5 is 69.5 minus the 72 weighed on
        // 2 March.
        await("69.5 20.9 -2.5 0.0", this::summary);
        assertEquals(3, points());
        assertEquals("[74.5, 67.5]", labels());

        tabView.findViewById(R.id.month_tv).performClick();
        // In this view the weight change is 69.5 minus the 71 of 1 March, which gives -1.5. Only
        // two points remain, and 2 March is the weighing saved with resistance 0.
        await("69.5 20.9 -1.5 -1.1", this::summary);
        assertEquals(2, points());
        assertEquals("[24.0%, 19.3%]", labels());
    }

    /** Weighs through the home tab and waits for the chart to show the day. */
    private void weigh(WeightPresenter presenter, int day, int hour, float kg, int ohm, int days) throws InterruptedException {
        // The userId is fixed at 7 for every weighing. The date only varies by day and hour, so
        // the point grouping can be checked in whole days.
        WeightBle weighing = new WeightBle();
        weighing.setCreateTime(new GregorianCalendar(2024, Calendar.MARCH, day, hour, 0).getTime());
        weighing.setWeight(kg);
        weighing.setResistance(ohm);
        weighing.setUserId(7);
        presenter.saveWeight(weighing);
        // Blocks until the chart's point count reaches `days`, so the next weighing starts from a
        // settled chart.
        await("" + days, () -> "" + points());
    }

    /** Runs the main looper until the shown state is the expected one, for at most 10 s. */
    private static void await(String expected, Supplier<String> shown) throws InterruptedException {
        // Each pass advances the main looper's clock by 100 ms and also sleeps 50 ms of real time,
        // so work on background threads can finish. After 100 passes the loop gives up.
        for (int i = 0; i < 100 && !expected.equals(shown.get()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // The check runs again after the loop, so a timeout fails with the expected and shown
        // strings side by side.
        assertEquals(expected, shown.get());
    }

    private int points() {
        // Child 1 of the chart is expected to be its RecyclerView. Its adapter stays null until
        // data arrives, and that case counts as zero points.
        RecyclerView.Adapter adapter = ((RecyclerView) chart.getChildAt(1)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private String summary() {
        StringBuilder s = new StringBuilder();
        // The order of the ids fixes the order of the summary string: average weight, average fat,
        // weight change, fat change, joined by single spaces.
        for (int id : new int[]{R.id.average_weight_view, R.id.average_fat_view, R.id.change_weight_view, R.id.change_fat_view}) {
            s.append(s.length() > 0 ? " " : "").append(((TextView) tabView.findViewById(id).findViewById(R.id.report_info_value_tv)).getText());
        }
        return s.toString();
    }

    /** The texts the guide lines' view draws. */
    private String labels() {
        // Drawing child 0 onto a fresh Canvas lets Robolectric's shadow record every text draw.
        // The first two text events are the guide-line labels.
        Canvas canvas = new Canvas();
        chart.getChildAt(0).draw(canvas);
        return "[" + shadowOf(canvas).getDrawnTextEvent(0).text + ", " + shadowOf(canvas).getDrawnTextEvent(1).text + "]";
    }
}
