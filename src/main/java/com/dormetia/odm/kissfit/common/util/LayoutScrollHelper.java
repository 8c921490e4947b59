package com.dormetia.odm.kissfit.common.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutScrollHelper {

    /**
     * @param layoutRoot This param should be the layout that can send translation action to layout.
     * @param fcsView    This param should be the view that can be the view to calculate the translation action to layout.
     */
    public static void addLayoutListener(final View layoutRoot, final View fcsView) {
        // The listener is never removed, so it runs on every layout pass of the tree.
        layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                //r will be populated with the visible area of the window.
                layoutRoot.getWindowVisibleDisplayFrame(r);

                // This is the full root view height. hiddenHeight is the part that lies below the
                // visible frame.
                int rootHeight = layoutRoot.getRootView().getHeight();
                int hiddenHeight = layoutRoot.getRootView().getHeight() - r.bottom;

                // Hiding more than a quarter counts as the keyboard being shown, e.g. root 1920
                // with bottom 1200 hides 720, which exceeds 480.
                if (hiddenHeight > (rootHeight / 4)) {
                    // if more than 1/4 of the screen is covered, it's the keyboard;
                    int[] location = new int[2];
                    fcsView.getLocationInWindow(location);

                    int marginHeight = location[1] + fcsView.getHeight() - r.bottom;
                    // Lifts fcsView's bottom 20 px above the visible bottom; the value is in
                    // pixels, not dp. A view already above that stays put.
                    layoutRoot.scrollTo(0, Math.max(marginHeight + 20, 0));

                } else {
                    layoutRoot.scrollTo(0, 0);
                }
            }
        });
    }

}
