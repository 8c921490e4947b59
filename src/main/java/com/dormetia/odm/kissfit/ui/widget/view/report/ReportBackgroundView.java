/*
 * Draws the chart's backdrop: two horizontal guide lines that bound the content band, inset from
 * both sides, with the maximum and minimum value labels drawn just above them. setMaxText and
 * setMinText store their strings and post a redraw, and onDraw draws the labels only when both
 * strings pass the null check.
 */
package com.dormetia.odm.kissfit.ui.widget.view.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dormetia.odm.kissfit.common.util.CommonUtil;
import com.dormetia.odm.kissfit.common.util.ReportLayout;
import com.dormetia.odm.kissfit.common.util.SystemUtil;

public class ReportBackgroundView extends View {
    /**
     * This is half the space left over in viewMaxHeight once the content band and date bar are
     * removed; downLineY lies exactly contentMaxHeight below it.
     */
    private float upLineY = (ReportLayout.viewMaxHeight - ReportLayout.contentMaxHeight - ReportLayout.dateBarHeight)/2f;
    private float downLineY = upLineY + ReportLayout.contentMaxHeight;
    /**
     * Each line is inset 16dp from both sides, and the labels start at that same left inset.
     */
    private int padding = SystemUtil.dipTopx(16);

    private Paint paint;

    private String maxText;
    private String minText;

    private int viewWidth;

    public ReportBackgroundView(Context context) {
        super(context);

        initPaint();
    }

    public ReportBackgroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public ReportBackgroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // A single half-transparent white paint is used for both the lines and the label text.
        paint.setColor(0x7fffffff);
        paint.setTextSize(SystemUtil.sp2px(11));
    }

    private void drawLines(Canvas canvas) {
        canvas.drawLine(padding, upLineY, viewWidth-padding, upLineY, paint);
        canvas.drawLine(padding, downLineY, viewWidth-padding, downLineY, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getWidth();

        drawLines(canvas);

        // Both strings must pass, so one label is never shown without the other.
        if(CommonUtil.isNotNull(maxText) && CommonUtil.isNotNull(minText)) {
            // Each label sits just above its guide line, at the left inset.
            canvas.drawText(maxText, padding, upLineY - SystemUtil.dipTopx(4), paint);
            canvas.drawText(minText, padding, downLineY - SystemUtil.dipTopx(4), paint);
        }
    }

    public void setMaxText(String maxText) {
        this.maxText = maxText;
        this.postInvalidate();
    }

    public void setMinText(String minText) {
        this.minText = minText;
        this.postInvalidate();
    }
}
