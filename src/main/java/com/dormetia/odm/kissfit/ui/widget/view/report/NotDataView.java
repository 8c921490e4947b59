/*
 * Builds the empty-chart placeholder: a vertically centred column with an image and a message
 * below it. While it is being constructed, it gives itself FrameLayout params that are full width,
 * contentMaxHeight tall and offset from the top by topOffset. This places it over the same band
 * that ReportBackgroundView marks with its two guide lines.
 */
package com.dormetia.odm.kissfit.ui.widget.view.report;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.util.ReportLayout;
import com.dormetia.odm.kissfit.common.util.SystemUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.FenvatiaDraweeView;

public class NotDataView extends LinearLayout {

    /**
     * This is half of what is left once the content band and the date bar are taken from
     * viewMaxHeight, and it equals ReportBackgroundView.upLineY. For example, 300, 200 and 40 give
     * a value of 30.
     */
    private float topOffset = (ReportLayout.viewMaxHeight - ReportLayout.contentMaxHeight - ReportLayout.dateBarHeight)/2f;

    public NotDataView(Context context) {
        super(context);

        initViews();
    }

    public NotDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public NotDataView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // A view that is still being constructed normally has no params yet, so new ones are
        // created here. Any existing params must be FrameLayout params for this cast to succeed.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        if(layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ReportLayout.contentMaxHeight);
        }
        layoutParams.topMargin = (int)topOffset;
        // NO_GRAVITY keeps the top margin measured from the parent's top edge.
        layoutParams.gravity = Gravity.NO_GRAVITY;
        setLayoutParams(layoutParams);

        FenvatiaDraweeView picView = new FenvatiaDraweeView(getContext());
        LayoutParams picParam = new LayoutParams(SystemUtil.dipTopx(107.333333f), SystemUtil.dipTopx(76.666666f));
        picView.displayImage(R.drawable.report_not_data);
        addView(picView, picParam);

        TextView notDataText = new TextView(getContext());
        notDataText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        notDataText.setTextColor(0xffffffff);
        notDataText.setText(getResources().getString(R.string.ym_report_not_data));
        notDataText.setGravity(Gravity.CENTER);
        LayoutParams notDataTextParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An 8dp gap separates the message from the image above it.
        notDataTextParam.setMargins(0, SystemUtil.dipTopx(8), 0, 0);
        addView(notDataText, notDataTextParam);

    }
}
