/*
 * Stores two finished weighings for the signed-in user through the home tab, two seconds apart,
 * then checks the stored weight records, their cloud sync flag, the single day chart and the
 * change events fired for that chart. A change listener on the database helper records chart
 * creates and updates in order. That record shows whether the second reading made a new chart or
 * updated the one the first reading created.
 */
package com.dormetia.odm.kissfit.data;

import static org.junit.Assert.assertEquals;

import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.common.DateUtils;
import com.dormetia.odm.kissfit.common.WeightType;
import com.dormetia.odm.kissfit.db.EntityChangeListener;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightBle;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightChart;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightInfo;
import com.dormetia.odm.kissfit.ui.activity.HomeActivity;
import com.dormetia.odm.kissfit.ui.basic.BaseFragment;
import com.dormetia.odm.kissfit.ui.fragment.HomeTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeightStoreTest {

    /**
     * Set by the test before history() is called, since history() reads the rig's app and user id.
     */
    private ScaleRig rig;

    private List<WeightInfo> history() {
        // Weight records of the rig's user, read with WeightRecordQuery selector 2 and the user id
        // as its only argument. The test expects index 1 to hold the later reading, so it relies
        // on this query returning oldest first.
        return new WeightRecordQuery(rig.app, 2, new Object[]{rig.userId}).query(WeightInfo.class);
    }

    private static WeightBle reading(int userId, float kg, long at) {
        WeightBle bean = new WeightBle();
        bean.setUserId(userId);
        bean.setWeight(kg);
        // Every reading shares resistance 500, so the two differ only in weight and time.
        bean.setResistance(500);
        bean.setCreateTime(new Date(at));
        return bean;
    }

    /** Two final readings on one day, as the home tab saves them: two records, one day chart. */
    @Test
    public void readingsOfADayAreStoredUploadedAndKeptAsOneDayChart() throws Exception {
        rig = new ScaleRig();
        // The home tab is found by the tag BaseFragment builds for position 0.
        HomeTab home = (HomeTab) rig.logIn().get().getSupportFragmentManager().findFragmentByTag(BaseFragment.makeFragmentName(0));
        final List<String> heard = new ArrayList<>();
        FenvatiaDbHelper.getInstance(rig.app).addChangeListener(new EntityChangeListener<WeightChart>() {
            @Override
            public void onCreate(WeightChart chart) {
                heard.add("create " + chart.getWeight());
            }

            @Override
            public void onUpdate(WeightChart chart, WeightType type) {
                heard.add("update " + chart.getWeight());
            }
        });
        long now = System.currentTimeMillis();
        // The first reading is stamped two seconds before the second, which fixes their order. The
        // chart is later checked against the day number of now.
        home.showProgressWeightOver(reading(rig.userId, 60.0f, now - 2000));
        home.showProgressWeightOver(reading(rig.userId, 60.8f, now));

        // Calls history() afresh on each check and waits until both records exist and both carry
        // the sync-to-cloud flag.
        ScaleRig.idleUntil("both uploaded", () -> history().size() == 2 && history().get(0).isSyncCloud() && history().get(1).isSyncCloud());
        assertEquals(60.8f, history().get(1).getWeight(), 0.01f);
        // Day charts are read with ScaleBindQuery selector 4 for the same user. Exactly one chart
        // means the second reading updated the first one's chart instead of adding another.
        List<WeightChart> charts = new ScaleBindQuery(rig.app, 4, new Object[]{rig.userId}).query(WeightChart.class);
        assertEquals(1, charts.size());
        assertEquals(60.8f, charts.get(0).getWeight(), 0.01f);
        assertEquals(DateUtils.getDateNum(new Date(now)), charts.get(0).getDateNum());
        assertEquals(Arrays.asList("create 60.0", "update 60.8"), heard);
    }
}
