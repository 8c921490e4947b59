/*
 * Base PopupWindow whose subclasses supply the content through getLayout. Every show path,
 * including the overridden showAsDropDown and showAtLocation, installs the getLayout() result as
 * content immediately before showing. The layout is therefore requested again on each show.
 */
package com.dormetia.odm.kissfit.ui.widget.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public abstract class AbstractPopupWindow extends PopupWindow {
    public Context context;
    private int action;

    public AbstractPopupWindow(Context context) {
        super(context, null);
        this.context = context;
    }

    public AbstractPopupWindow(Context context, int action) {
        super(context, null);
        this.action = action;
        this.context = context;
    }

    public int getAction() {
        return action;
    }

    public abstract View getLayout();

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        setContentView(getLayout());
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        setContentView(getLayout());
        super.showAtLocation(parent, gravity, x, y);
    }

    public void showBottom() {
        showBottom(0, 0);
    }

    /**
     * Uses the view just returned by getLayout as the parent for bottom placement. The
     * three-argument variant lets the caller pass an existing parent instead.
     */
    public void showBottom(int x, int y) {
        View view = getLayout();
        setContentView(view);
        super.showAtLocation(view, Gravity.BOTTOM, x, y);
    }

    public void showBottom(View parent, int x, int y) {
        setContentView(getLayout());
        super.showAtLocation(parent, Gravity.BOTTOM, x, y);
    }
}
