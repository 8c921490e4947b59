/*
 * Checks the weight-history list against a StubServer started on a free port, whose URL is set in
 * the kissfit.baseUrl system property before any request is made. Four weighings over three days
 * in March are saved through the home tab's WeightPresenter. The history screen shows each day as
 * a row of view type 1 followed by its records of type 2, newest day first. A long press on a
 * record deletes it after confirmation, and the test checks the list, the local records, that
 * day's chart value and the server. Two deleteItem calls made one after the other then show that
 * both deletions resolve against the list as it stood when they were made. idleUntil combines
 * looper time with real sleeps so that work on other threads can finish.
 */
package com.dormetia.odm.kissfit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.RetrofitClient;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.data.ScaleBindQuery;
import com.dormetia.odm.kissfit.data.WeightRecordQuery;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightBle;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightChart;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightInfo;
import com.dormetia.odm.kissfit.logic.network.api.ScaleApi;
import com.dormetia.odm.kissfit.logic.network.api.UserApi;
import com.dormetia.odm.kissfit.stub.server.StubServer;
import com.dormetia.odm.kissfit.ui.contract.impl.LoginPresenterImpl;
import com.dormetia.odm.kissfit.ui.fragment.HomeTab;
import com.dormetia.odm.kissfit.ui.main.WeightHistoryPresenter;
import com.dormetia.odm.kissfit.ui.main.WeightPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryWeightActivityTest {

    @Test
    public void recordsByDayAndALongPressDeletesOnTheServerAndHere() throws Exception {
        // start(0) lets the system pick a free port and returns it.
        System.setProperty("kissfit.baseUrl", "http://localhost:" + new StubServer().start(0) + "/");
        // Registers directly through the API; blockingFirst waits for the reply.
        RetrofitClient.getInstance().createService(UserApi.class).register("ann@example.com", "pw", "US", "0").blockingFirst();
        new LoginPresenterImpl().login("ann@example.com", "pw", null);
        // Sign-in is complete once a current user id has been stored.
        idleUntil(() -> UserManager.getInstance().getCurrentUId() > 0);
        int uid = UserManager.getInstance().getCurrentUId();
        // The tagActivity extra is passed as an empty string.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("tagActivity", "")).setup().get();
        // The first fragment is HomeTab, and its presenter is the one that saves the weighings.
        WeightPresenter presenter = (WeightPresenter) ((HomeTab) home.getSupportFragmentManager().getFragments().get(0)).getPresenter();
        int[][] weighings = {{1, 8, 71}, {2, 8, 72}, {3, 8, 69}, {3, 9, 70}};  // March day, hour, kg
        for (int[] w : weighings) {
            WeightBle weighing = new WeightBle();
            // Year 2024, so 3 March matches the day key 20240303 queried below.
            weighing.setCreateTime(new GregorianCalendar(2024, Calendar.MARCH, w[0], w[1], 0).getTime());
            weighing.setWeight(w[2]);
            weighing.setResistance(500);
            weighing.setUserId(uid);
            presenter.saveWeight(weighing);
        }
        // Waits until the query with code 5 returns nothing for uid; the test uses that as the
        // sign the saves have settled.
        idleUntil(() -> new WeightRecordQuery(home, 5, new Object[]{uid}).query(WeightInfo.class).isEmpty());

        home.findViewById(R.id.id_data_layout).performClick();
        // The top-right control on the data tab starts HistoryWeightActivity, which is built from
        // the started Intent.
        home.findViewById(R.id.id_top_right_ll).performClick();
        HistoryWeightActivity history = Robolectric.buildActivity(HistoryWeightActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = history.findViewById(R.id.history_recyclerview);
        // Seven rows: three day rows plus four records. In the order 1 2 2 1 2 1 2, 3 March has
        // 09:00 then 08:00, followed by 2 March and 1 March.
        idleUntil(() -> list.getChildCount() == 7);
        assertEquals("1 2 2 1 2 1 2", viewTypes(list));

        // long press on 3 March 09:00, then confirm
        View row = list.getChildAt(1);
        // Presses 10 px in from the row's left edge, at its vertical middle.
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // No UP is sent; the looper runs past the long-press timeout while the finger is still
        // down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The dialog's views are looked up through its window's decor view.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(history.getString(R.string.delete_record), ((TextView) dialog.findViewById(R.id.id_name_tv)).getText().toString());
        dialog.findViewById(R.id.id_ok_tv).performClick();
        idleUntil(() -> list.getChildCount() == 6);

        // 3 March keeps its 08:00 record, so all three days still have one record each.
        assertEquals("1 2 1 2 1 2", viewTypes(list));
        List<WeightInfo> left = new WeightRecordQuery(home, 2, new Object[]{uid}).query(WeightInfo.class);
        assertEquals(3, left.size());
        assertEquals(69f, left.get(2).getWeight(), 0);
        WeightChart day = new ScaleBindQuery(home, 1, new Object[]{20240303, uid}).queryLast(WeightChart.class);
        // 3 March's chart value changes from 70, the deleted 09:00 reading, to 69, the 08:00 one.
        assertEquals(69f, day.getWeight(), 0);
        // The reply body's data is turned into a string and parsed as JSON to count its rows.
        String onServer = "" + RetrofitClient.getInstance().createService(ScaleApi.class).getWeightInfos("0").blockingFirst().body().getData();
        assertEquals(3, JSON.parseObject(onServer).getJSONArray("rows").size());

        // Two rows deleted before the server answers the first: 3 March, then 2 March.
        WeightHistoryPresenter rows = (WeightHistoryPresenter) history.getPresenter();
        // Both positions refer to the six-row list 1 2 1 2 1 2, because the first deletion has not
        // changed it yet. Position 1 is 3 March 08:00 and position 3 is 2 March's record. The
        // survivor is therefore 1 March at 71 kg.
        rows.deleteItem(1);
        rows.deleteItem(3);
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("1 2", viewTypes(list));
        assertEquals(71f, Float.parseFloat(((TextView) list.getChildAt(1).findViewById(R.id.history_weight_value_iv)).getText().toString()), 0);
    }

    /**
     * Reads the adapter rather than the attached children, so rows that are off screen are counted
     * too.
     */
    private static String viewTypes(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            s.append(i > 0 ? " " : "").append(list.getAdapter().getItemViewType(i));
        }
        return s.toString();
    }

    /**
     * Runs up to 100 rounds of 100 ms of looper time plus a 50 ms sleep. The final assertTrue
     * fails the test if the condition never became true.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
