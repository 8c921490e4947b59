/*
 * Checks two behaviours of the DbManager singleton, both taken from the Robolectric application.
 * First, its async query queue keeps running after a task fails. Second, saving a list, deleting a
 * list and deleting by id notify entity change listeners registered on FenvatiaDbHelper, each
 * reaching a particular listener method.
 */
package com.dormetia.odm.kissfit.db;

import static org.junit.Assert.assertEquals;

import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.common.WeightType;
import com.dormetia.odm.kissfit.data.FenvatiaDbHelper;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightChart;
import com.j256.ormlite.stmt.StatementBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    /** A task that fails does not stop the ones queued after it. */
    @Test
    public void queueRunsOnAfterAFailingTask() throws Exception {
        DbManager manager = DbManager.getInstance(RuntimeEnvironment.getApplication());
        // This task gets a delete builder cast to StatementBuilder and no result listener. It is
        // queued only so that it runs ahead of the second task.
        manager.asyncQueryAll(WeightChart.class, null, (StatementBuilder) manager.getDao(WeightChart.class).deleteBuilder());
        final Object[] result = {null};
        // The second task passes no builder. The one-element array lets the anonymous listener
        // hand its rows out of the callback.
        manager.asyncQueryAll(WeightChart.class, new ResultListener() {
            @Override
            public void onResult(Object rows) {
                result[0] = rows;
            }
        }, null);
        // The test passes only if the second callback delivers a non-null result, and it has no
        // other assertion.
        ScaleRig.idleUntil("the second query", () -> result[0] != null);
    }

    /** Listeners hear of rows saved and deleted as a list or by id. */
    @Test
    public void listSavesAndDeletesAreHeard() {
        DbManager manager = DbManager.getInstance(RuntimeEnvironment.getApplication());
        final List<String> heard = new ArrayList<>();
        FenvatiaDbHelper.getInstance(RuntimeEnvironment.getApplication()).addChangeListener(new EntityChangeListener<WeightChart>() {
            @Override
            public void onCreate(WeightChart chart) {
                heard.add("create");
            }

            @Override
            public void onUpdate(List<WeightChart> charts, WeightType type) {
                heard.add("update list");
            }

            @Override
            public void onDelete() {
                heard.add("delete");
            }
        });
        // A fresh chart with no fields set. Its id after the save is what deleteById is given.
        WeightChart chart = new WeightChart();
        // All three calls pass true as their last argument, and the assertion shows which listener
        // method each one reaches.
        manager.createOrUpdate(Collections.singletonList(chart), WeightChart.class, true);
        manager.delete(Collections.singletonList(chart), WeightChart.class, true);
        manager.deleteById(WeightChart.class, (int) chart.getId(), true);
        // Saving a list is heard as a single onCreate, not through the list onUpdate. The list
        // delete and the delete by id each reach onDelete, giving two entries.
        assertEquals(Arrays.asList("create", "delete", "delete"), heard);
    }
}
