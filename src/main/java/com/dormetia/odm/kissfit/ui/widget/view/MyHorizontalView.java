/*
 * Shows a horizontally scrolling strip of tabs, titled from the same title array as the grid, with
 * a coloured bar under the active tab. The constructor converts fixed dp and sp sizes to pixels.
 * buildTabs, run from onFinishInflate, places each tab at leftMargin tabWidth*i inside a
 * FrameLayout within a HorizontalScrollView, and adds the indicator last. A tab tap reports its
 * index to the listener, while the caller drives changeScrollDistance or currentSelectTv to move
 * the indicator. pageTurning recolours the tabs and scrolls the strip by whole pages of
 * contentWidth.
 */
package com.dormetia.odm.kissfit.ui.widget.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;

public class MyHorizontalView extends FrameLayout {

    private String[] titles = null;
    private HorizontalScrollView scrollView = null;
    private FrameLayout tabContainer = null;
    /**
     * These sizes are static and shared by every instance; initDimensions resets them to dp values
     * before converting, so a second instance never converts already-converted pixels again.
     */
    private static int barHeight = 48, tabWidth = 90, tabHeight = 46, textSize = 14, selectedColor = Color.rgb(0x72, 0xaa, 0xff), normalColor = Color.rgb(0x4c, 0x5f, 0x7c), indicatorHeight = 2, contentWidth = 360, visibleCount = 0;
    private OnHorizontalChangeListener changeListener = null;
    private Context context = null;
    private TextView indicator = null;
    /**
     * Last highlighted tab, kept so the next highlight can restore its normal colour.
     */
    private TextView selectedView = null;
    private final static String TAG = "TrueLies" + MyHorizontalView.class.getName();

    public MyHorizontalView(Context context) {
        this(context, null);
    }

    public MyHorizontalView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHorizontalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Created here so it exists before buildTabs adds it and before any call moves it.
        indicator = new TextView(context);
        setBackgroundColor(0xffffffff);
        titles = this.context.getResources().getStringArray(R.array.mainDataTitleArray);
        initDimensions();
    }

    /**
     * Needs buildTabs to have run. Returns the previous selected tab to its normal colour, then
     * colours the new tab (which may be the same one).
     */
    private TextView highlightTab(int selectedPosition) {
        // Tabs are added first and in order, so child i is tab i; the indicator sits after the
        // last tab.
        TextView tv = ((TextView) tabContainer.getChildAt(selectedPosition));

        if (selectedView != null) {
            selectedView.setTextColor(normalColor);
        }
        tv.setTextColor(selectedColor);
        return tv;
    }

    private void initDimensions() {
        barHeight = 48;
        tabWidth = 90;
        tabHeight = 46;
        textSize = 14;
        indicatorHeight = 2;
        contentWidth = 360;

        // Computed from the dp values before conversion: 360 / 90 gives 4 tabs per page on any
        // density.
        visibleCount = contentWidth / tabWidth;

        barHeight = dip2px(barHeight);
        tabWidth = dip2px(tabWidth);
        tabHeight = dip2px(tabHeight);
        textSize = sp2px(textSize);
        indicatorHeight = dip2px(indicatorHeight);
        contentWidth = dip2px(contentWidth);
    }

    private void buildTabs() {
        // Clears any children from the layout file so the scroll view is the only child.
        removeAllViews();

        // 将水平滚动试图加入当前view
        scrollView = new HorizontalScrollView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setLayoutParams(lp);
        addView(scrollView);


        tabContainer = new FrameLayout(context);
        // The width wraps the tabs positioned by leftMargin, e.g. 9 tabs at 90 dp span 810 dp; the
        // height is fixed to one tab.
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tabHeight);
        tabContainer.setLayoutParams(containerParams);
        scrollView.addView(tabContainer);


        for (int i = 0; i < titles.length; i++) {
            FrameLayout.LayoutParams tabParams = new FrameLayout.LayoutParams(tabWidth, tabHeight);
            tabParams.leftMargin = tabWidth * i;
            TextView tabView = new TextView(context);
            tabView.getPaint().setTextSize(textSize);
            tabView.setTextColor(normalColor);
            tabView.setText(titles[i]);
            tabView.setLayoutParams(tabParams);
            tabView.setGravity(Gravity.CENTER);
            tabView.getPaint().setFakeBoldText(true);
            // The index is kept as a string tag and parsed back by the click listener.
            tabView.setTag(String.valueOf(i));
            tabView.setOnClickListener(tabClickListener);
            tabContainer.addView(tabView);
        }

        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(tabWidth, indicatorHeight);
        // One tab wide at the container's bottom; only its leftMargin changes afterwards.
        indicatorParams.gravity = Gravity.BOTTOM;
        indicator.setLayoutParams(indicatorParams);
        indicator.setBackgroundColor(selectedColor);
        tabContainer.addView(indicator);
    }

    private View.OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String position = (String) v.getTag();
            // Taps are ignored until a listener is set.
            if (position != null && changeListener != null) {
                changeListener.onChange(Integer.parseInt(position));
            }
        }
    };

    public void changeScrollDistance(int position, float positionOffset) {
        // Moves the indicator only, with no recolour or scroll: position 2 with offset 0.5 gives
        // 2.5 tab widths, e.g. 225 dp in pixels.
        int offset = (int) (tabWidth * position + tabWidth * positionOffset);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        lp.leftMargin = offset;

        indicator.setLayoutParams(lp);
    }

    /**
     * Snaps the indicator to the tab's left edge, then recolours and pages the strip.
     */
    public void currentSelectTv(int position) {
        int offset = position * tabWidth;

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) indicator.getLayoutParams();
        lp.leftMargin = offset;
        indicator.setLayoutParams(lp);
        pageTurning(position);
    }
    /**
     * Adding 0.5 before truncation rounds positive values to the nearest pixel, e.g. 90 dp at
     * density 2.75 gives 247.5 + 0.5 = 248.
     */
    public int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        buildTabs();
    }

    public void pageTurning(final int position) {
        final TextView selectedTv = highlightTab(position);
        // Floored page index: with 4 visible tabs, positions 0 to 3 give page 0, 4 to 7 give page
        // 1, and 8 gives page 2.
        final int page = (int) ((float) position / visibleCount);
        // Posted, so the scroll runs on the UI thread after the current pass rather than inside
        // it.
        post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(page * contentWidth, 0);
            }
        });

        // Stored after highlightTab so that the next call restores this tab's colour.
        selectedView = selectedTv;
    }

    public void setOnChangeListener(OnHorizontalChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Uses scaledDensity, so text sizes follow the user's font scale as well as the screen
     * density.
     */
    public int sp2px(float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public interface OnHorizontalChangeListener {
        void onChange(int position);
    }


}
