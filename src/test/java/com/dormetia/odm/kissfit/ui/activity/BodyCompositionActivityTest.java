/*
 * Saves one weighing for the stored user, opens the body composition screen from the home grid's
 * second cell and checks its nine pages. The first six titles each get a banded progress bar whose
 * marker lies inside the bands. The last three show a text line that starts with the bone,
 * metabolic rate or body age label and contains no dashes. Bar state is read by reflection from
 * BodyCompositionProgressView, so renaming its private fields breaks this test at run time.
 */
package com.dormetia.odm.kissfit.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ScaleRig;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightBle;
import com.dormetia.odm.kissfit.ui.fragment.HomeTab;
import com.dormetia.odm.kissfit.ui.main.WeightPresenter;
import com.dormetia.odm.kissfit.ui.widget.view.BodyCompositionProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BodyCompositionActivityTest {

    @Test
    public void aGridCellOpensNinePagesWithTheStandardBands() throws Exception {
        HomeActivity home = ScaleRig.homeForStoredUser();
        HomeTab homeTab = (HomeTab) home.getSupportFragmentManager().getFragments().get(0);
        // a man of 175 cm, 70 kg, 500 ohm: fat 21.3 % (over-fat for 18-39), visceral level 10
        WeightBle weighing = new WeightBle();
        // The weighing is saved through the home tab's presenter directly rather than as a scale
        // reading.
        weighing.setCreateTime(new Date());
        weighing.setWeight(70);
        weighing.setResistance(500);
        weighing.setUserId(7);
        ((WeightPresenter) homeTab.getPresenter()).saveWeight(weighing);

        ((GridView) home.findViewById(R.id.id_grid_view_layout)).performItemClick(null, 1, 1);
        BodyCompositionActivity screen = Robolectric.buildActivity(BodyCompositionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = screen.findViewById(R.id.id_view_pager);
        // With page 1 current, a limit of 8 keeps all nine pages built as children, so the loop
        // can reach each one. The final assertion confirms nine children.
        pager.setOffscreenPageLimit(8);
        // One second of main looper time lets the pager build and lay out its pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The tab strip sits two containers deep inside the horizontal view. Tab 1, the current
        // page, must have a different text color from tab 0.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.id_my_horizontal_view)).getChildAt(0)).getChildAt(0);
        assertEquals(0xff72aaff, ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
        assertEquals(0xff4c5f7c, ((TextView) tabs.getChildAt(0)).getCurrentTextColor());

        List<String> titles = Arrays.asList(screen.getResources().getStringArray(R.array.mainDataTitleArray));
        // Band counts for the first six titles, in the order of mainDataTitleArray.
        int[] bands = {4, 4, 3, 3, 3, 3};
        String[] texts = {screen.getString(R.string.userbone), screen.getString(R.string.userbmr), screen.getString(R.string.userbodyage)};
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pager children are not guaranteed to be in page order, so each page's position is
            // found from its title.
            int pos = titles.indexOf(((TextView) page.findViewById(R.id.id_tv)).getText().toString());
            BodyCompositionProgressView bar = page.findViewById(R.id.id_body_composition_view);
            // Band k spans k·section to (k + 1)·section along the bar, and marker is the vernier's
            // x position.
            float section = bar.getCompositionSectionWidth(), marker = ReflectionHelpers.getField(bar, "markerX");
            if (pos < 6) {
                assertEquals(bands[pos], (int) ReflectionHelpers.getField(bar, "compositionCount"));
                assertTrue(ReflectionHelpers.<Boolean>getField(bar, "showVernier"));
                // With 4 bands, for example, the marker must lie in (0, 4·section].
                assertTrue(marker > 0 && marker <= bands[pos] * section);
            } else {
                String line = ReflectionHelpers.<String[]>getField(bar, "drawStrings")[0];
                // The index pos − 6 maps positions 6, 7 and 8 to the bone, metabolic rate and body
                // age labels.
                assertTrue(line, line.startsWith(texts[pos - 6]) && !line.contains("--"));
            }
            if (pos == 1) {
                // Title 1 has band limits 8, 20 and 25. A fat value of 21.3 lies between 20 and
                // 25, which puts the marker in the third band, between 2·section and 3·section.
                assertArrayEquals(new Object[]{8f, 20f, 25f}, ReflectionHelpers.<List<Float>>getField(bar, "compositionIndexes").toArray());
                assertTrue(marker > 2 * section && marker < 3 * section);
            } else if (pos == 5) {
                // Title 5 shows 10.0, the level given in the comment above, and its marker must
                // sit in the second band.
                assertEquals("10.0", ReflectionHelpers.getField(bar, "valueText"));
                assertTrue(marker > section && marker < 2 * section);
            }
        }
        assertEquals(9, pager.getChildCount());
    }
}
