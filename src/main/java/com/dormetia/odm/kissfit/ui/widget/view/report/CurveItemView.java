/*
 * Draws one point of a horizontally scrolling curve chart: the curve segments joining it to its
 * neighbours, a value label, a date label along the bottom and a dot. refresh supplies the data
 * item and setSelect switches to the highlighted style, and each of them posts a redraw. onDraw
 * reads the view size on every pass, creates one anti-aliased Paint on first use and passes it to
 * each helper, which sets its own style, color and text size before drawing. The item's values are
 * used directly as y pixel coordinates, and a negative previous or next value means there is no
 * neighbour on that side.
 */
package com.dormetia.odm.kissfit.ui.widget.view.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.util.ReportLayout;
import com.dormetia.odm.kissfit.common.util.SystemUtil;
import com.dormetia.odm.kissfit.logic.bean.ReportValueBean;

/**
 * 自定义曲线
 * 画曲线
 * 画底部日期
 */
public class CurveItemView extends View {
    private Paint paint;
    private ReportValueBean dataItem;
    private int lineColor = 0xffffffff; //曲线颜色
    private int highlightColor = 0xffffffff; //高亮数值
    private int titleColor = getResources().getColor(R.color.body_data_title_color);
    private  int valueColor = 0xccffffff;
    private int tabColor = getResources().getColor(R.color.weight_report_tab_color);
    /**
     * Set by setSelect; when true, the value is drawn as a filled callout, the dot gets a halo and
     * the date uses the tab color.
     */
    private boolean selected; //是否被选中
    /**
     * Refreshed at the start of every onDraw, so these are zero until the first draw.
     */
    private int viewWidth;
    private int viewHeight;

    public CurveItemView(Context context) {
        super(context);
    }

    public CurveItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CurveItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //绘制数据
    private void drawValueLabel(Canvas canvas) {
        paint.setTextSize(SystemUtil.sp2px(12));
        paint.setStyle(Paint.Style.FILL);
        Rect bounds = new Rect();
        if(selected) {
            String valueText = "" + dataItem.getSelectValueText();
            paint.getTextBounds(valueText, 0, valueText.length(), bounds);

            // This works out to 0 for any width, so the callout spans the whole item.
            float left = viewWidth/2 - viewWidth/2;
            // The 25dp box starts 50dp above the point and its triangle tip hangs 5dp below the
            // box, so the tip ends 20dp above the point: with the value at 200 and 1dp equal to
            // 1px, the box spans 150 to 175 and the tip reaches 180.
            float top = dataItem.getValue() - SystemUtil.dipTopx(50);
            RectF rectF = new RectF(left, top, left+viewWidth, top+SystemUtil.dipTopx(25));


            paint.setStyle(Paint.Style.FILL);
            paint.setColor(highlightColor);
            //圆角
            canvas.drawRoundRect(rectF, SystemUtil.dipTopx(5), SystemUtil.dipTopx(5), paint);

            //小三角
            float triangleWidth = SystemUtil.dipTopx(10);
            Path path = new Path();
            path.moveTo(left + viewWidth / 2f - triangleWidth / 2, top + SystemUtil.dipTopx(25));
            path.lineTo(left + viewWidth / 2f + triangleWidth / 2, top + SystemUtil.dipTopx(25));
            path.lineTo(left + viewWidth / 2f, top + SystemUtil.dipTopx(25) + triangleWidth / 2);
            path.close();

            canvas.drawPath(path, paint);
            paint.setColor(tabColor);
            // The text is centred horizontally, and its baseline sits at the box's middle plus
            // half the text height, which centres it vertically inside the box.
            canvas.drawText(valueText, left + viewWidth / 2f - bounds.width() / 2, top + SystemUtil.dipTopx(25) / 2f + bounds.height() / 2f, paint);
        } else {
            String valueText = "" + dataItem.getValueText();
            paint.getTextBounds(valueText, 0, valueText.length(), bounds);
            paint.setColor(valueColor);
            // Unselected, the plain value text is drawn centred with its baseline one text height
            // plus 2dp above the point.
            canvas.drawText(valueText, viewWidth/2 - bounds.width()/2, dataItem.getValue() - bounds.height() - SystemUtil.dipTopx(2), paint);
        }
    }

    //绘制数据点
    private void drawPoint(Canvas canvas, float dataY) {
        //画点
        paint.setStyle(Paint.Style.FILL);

        // Selected gives a 10dp half-transparent halo under a solid 6dp dot; unselected gives a
        // single 4dp dot.
        if(selected) {
            paint.setColor(0x7fffffff);
            canvas.drawCircle(viewWidth / 2, dataY, SystemUtil.dipTopx(10), paint);
            paint.setColor(highlightColor);
            canvas.drawCircle(viewWidth / 2, dataY, SystemUtil.dipTopx(6), paint);
        }else {
            paint.setColor(highlightColor);
            canvas.drawCircle(viewWidth / 2, dataY, SystemUtil.dipTopx(4), paint);
        }

    }

    //绘制时间
    private void drawDateLabel(Canvas canvas) {
        paint.setTextSize(SystemUtil.sp2px(10));
        paint.setStyle(Paint.Style.FILL);

        if(selected){
            paint.setColor(tabColor);
        }else {
            paint.setColor(titleColor);
        }

        String dateStr = ReportLayout.getStrByDate(dataItem.getDate());
        Rect bounds = new Rect();
        paint.getTextBounds(dateStr, 0, dateStr.length(), bounds);
        // The baseline is set so the text is centred in a bar dateBarHeight tall at the bottom of
        // viewMaxHeight: with 300, 40 and a text height of 12, the baseline is 300 - 14 = 286, and
        // the text spans 274 to 286 inside the bar from 260 to 300.
        canvas.drawText(dateStr, viewWidth/2 - bounds.width()/2, ReportLayout.viewMaxHeight - (ReportLayout.dateBarHeight - bounds.height())/2, paint);


    }

    /**
     * UNSPECIFIED returns the preferred size, while AT_MOST and EXACTLY both return the spec size,
     * so under wrap_content the view takes the whole limit; for example, a preferred size of 60
     * with AT_MOST 400 gives 400.
     */
    public static int getDefaultSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch(specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewHeight = getHeight();
        viewWidth = getWidth();

        if(paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        if(dataItem != null) {
            float dataY = dataItem.getValue();
            float upY = dataItem.getUpValue();
            float nextY = dataItem.getNextValue();

            Path data_path = new Path();
            // The left half runs from the previous item's centre at x = -w/2 to this centre. Its
            // control points sit on the shared edge at x = 0, so the curve is flat at both centres
            // and crosses the edge at the midpoint height: for upY 100 and dataY 60 it crosses at
            // y 80. When the neighbouring item draws its right half with the same two values, the
            // two curves coincide.
            if (upY >= 0) {
                data_path.moveTo(-viewWidth / 2, upY);
                PointF up = new PointF();
                PointF point = new PointF();
                up.y = upY;
                up.x = 0;
                point.y = dataY;
                point.x = 0;
                data_path.cubicTo(up.x, up.y, point.x, point.y, viewWidth / 2, dataY);
            } else {
                // Without a previous point, the curve starts at this item's own centre.
                data_path.moveTo(viewWidth / 2, dataY);
            }

            if (nextY >= 0) {
                int nextX = viewWidth;
                PointF point = new PointF();
                PointF next = new PointF();
                point.y = dataY;
                point.x = nextX;
                next.y = nextY;
                next.x = nextX;
                // This mirrors the left half: it reaches the next item's centre at 3w/2, with
                // control points on the right edge at x = w.
                data_path.cubicTo(point.x, point.y, next.x, next.y, viewWidth / 2 + viewWidth, nextY);
            }
            paint.setColor(lineColor);
            paint.setStrokeWidth(SystemUtil.dipTopx(2));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(data_path, paint);

            // The dot is drawn after the curve and the labels, so it sits on top of the line.
            drawValueLabel(canvas);

            drawDateLabel(canvas);

            drawPoint(canvas, dataY);

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is ReportLayout.itemWidth wide and getItemViewMaxHeight tall, and the
        // parent's spec overrides it as getDefaultSize above describes.
        this.setMeasuredDimension(getDefaultSize(ReportLayout.itemWidth, widthMeasureSpec), getDefaultSize(ReportLayout.getItemViewMaxHeight(), heightMeasureSpec));
    }

    public void refresh(ReportValueBean item) {
        this.dataItem = item;
        // postInvalidate can be called from any thread; the next onDraw reads the new item.
        this.postInvalidate();
    }

    public void setSelect(boolean select) {
        selected = select;
        this.postInvalidate();
    }
}
