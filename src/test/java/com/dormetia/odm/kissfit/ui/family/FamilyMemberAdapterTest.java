/*
 * Checks that FamilyDividerDecoration can draw while a removed row is still animating out. Three
 * members of view type 1 are laid out in a 480x800 RecyclerView, and the middle one is removed
 * with notifyItemRemoved. After a second layout, the removed row is still a child whose adapter
 * position is NO_POSITION. Drawing into a bitmap then hands the decoration that child, and the
 * test passes only if draw does not throw.
 */
package com.dormetia.odm.kissfit.ui.family;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dormetia.odm.kissfit.logic.bean.SelectableUserBean;
import com.dormetia.odm.kissfit.ui.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FamilyMemberAdapterTest {

    @Test
    public void dividersAreDrawnWhileARemovedRowAnimatesOut() {
        WebActivity screen = Robolectric.buildActivity(WebActivity.class).setup().get();
        List<SelectableUserBean> members = new ArrayList<>();
        for (String name : new String[]{"Ann", "Bob", "Cat"}) {
            SelectableUserBean member = new SelectableUserBean();
            member.setViewType(1);
            member.setUserName(name);
            members.add(member);
        }
        // Built in code and set as the content view so it is attached to a window.
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.addItemDecoration(new FamilyMemberAdapter.FamilyDividerDecoration());
        list.setAdapter(new FamilyMemberAdapter(screen, members));
        screen.setContentView(list);
        // Measured and laid out explicitly, because no frame runs in this test.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // The item is removed from the list before notifying, so the adapter's count matches the
        // notification.
        members.remove(1);
        list.getAdapter().notifyItemRemoved(1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        int animating = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Counts attached children that no longer have an adapter position.
            animating += list.getChildAdapterPosition(list.getChildAt(i)) == RecyclerView.NO_POSITION ? 1 : 0;
        }
        assertEquals(1, animating); // Bob's row, still on screen
        // No assertion follows; an exception from the decoration is what would fail the test.
        list.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }
}
