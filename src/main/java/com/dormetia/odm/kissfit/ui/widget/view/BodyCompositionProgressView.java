/*
 * A custom View whose onDraw picks one of two modes. Text mode stacks centred, wrapped lines. Bar
 * mode draws bands of a fixed width, optional boundary labels and a marker. Setters only store a
 * value and invalidate, so they can be called in any order. progressVal moves the marker through a
 * ValueAnimator that repaints on every frame.
 */
package com.dormetia.odm.kissfit.ui.widget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.dormetia.odm.kissfit.common.util.SystemUtil;

import java.util.ArrayList;

/**
 * 身体成分分段进度条: count coloured bands of a fixed width, centred, with the boundary values under
 * the joins and a triangle marker with the value above it that slides to the user's position.
 * With draw strings set it shows those text lines instead of the bar.
 */
public class BodyCompositionProgressView extends View {
    /**
     * Band colours from left to right; with more than five bands the colours repeat from the
     * first.
     */
    private static final int[] SECTION_COLORS = {0xFF5AB9F0, 0xFF6CD08E, 0xFFF7C04A, 0xFFF18A4C, 0xFFE8524F};
    private static final int TEXT_COLOR = 0xFF666666;

    /**
     * Field initialisers run after super(), so getContext() is already set when these px sizes are
     * computed.
     */
    private final float sectionWidth = SystemUtil.dipTopx(getContext(), 60);
    private final float barHeight = SystemUtil.dipTopx(getContext(), 8);
    private final float triangleSize = SystemUtil.dipTopx(getContext(), 6);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private int compositionCount = 1;
    /**
     * Only the first count-1 entries are drawn, one under each join; extra entries are ignored.
     */
    private ArrayList<Float> compositionIndexes = new ArrayList<>();
    private boolean isShowIndex;
    private String valueText = "";
    private boolean showVernier;
    /**
     * A non-null value switches onDraw to text mode; set it back to null to show the bar again.
     */
    private String[] drawStrings;
    /**
     * Marker position in px from the left end of the bar.
     */
    private float markerX;
    /**
     * Kept so that a new progressVal cancels the running animation instead of two animators
     * fighting over markerX.
     */
    private ValueAnimator animator;

    public BodyCompositionProgressView(Context context) {
        this(context, null);
    }

    public BodyCompositionProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BodyCompositionProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(SystemUtil.sp2px(context, 12));
    }

    /**
     * Width in px of one band.
     */
    public float getCompositionSectionWidth() {
        return sectionWidth;
    }

    public void setCompositionCount(int count) {
        this.compositionCount = count;
        invalidate();
    }

    /**
     * Boundary values between the bands, left to right; drawn under the joins only when
     * isShowIndex.
     */
    public void setCompositionIndexArray(ArrayList<Float> indexes, boolean isShowIndex) {
        this.compositionIndexes = indexes;
        this.isShowIndex = isShowIndex;
        invalidate();
    }

    /**
     * The value shown above the marker, with "%" when isPercent. The holder passes its percent
     * flag for both flags; the second changes nothing here.
     */
    public void setCompositionVal(float value, boolean isPercent, boolean isFormat) {
        // Float concatenation uses Java's default text, e.g. 23.5f shows as 23.5% and 20f as
        // 20.0%.
        this.valueText = value + (isPercent ? "%" : "");
        invalidate();
    }

    /**
     * Shows or hides the triangle marker and its value.
     */
    public void setTrilateralAndVernier(boolean show) {
        this.showVernier = show;
        invalidate();
    }

    public void setDrawStringArray(String[] strings) {
        this.drawStrings = strings;
        invalidate();
    }

    /**
     * Slides the marker from the left end to targetX px along a bar totalWidth px long.
     */
    public void progressVal(float totalWidth, float targetX) {
        if (animator != null) {
            animator.cancel();
        }
        // The end point is clamped to 0..totalWidth, e.g. targetX 150 on a bar 120 px long stops
        // at 120. Every run starts again from the left end, not from the current position.
        animator = ValueAnimator.ofFloat(0, Math.max(0, Math.min(targetX, totalWidth)));
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                markerX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec. Height asks for 80dp, but resolveSize uses the exact
        // size under EXACTLY and the smaller value under AT_MOST.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(SystemUtil.dipTopx(getContext(), 80), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lineHeight = textPaint.getFontSpacing();
        if (drawStrings != null) {
            float y = 0;
            for (String line : drawStrings) {
                // Each line wraps to the view width and is centred; y advances by the laid-out
                // height, so a wrapped line pushes the later ones down.
                StaticLayout layout = new StaticLayout(line, textPaint, getWidth(), Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
                canvas.save();
                canvas.translate(0, y);
                layout.draw(canvas);
                canvas.restore();
                y += layout.getHeight();
            }
            return;
        }
        // Centres the bar, e.g. a view 400 px wide with 3 bands of 90 px gives left = (400 - 270)
        // / 2 = 65.
        float left = (getWidth() - compositionCount * sectionWidth) / 2f;
        // Leaves room above the bar for one line of value text, the marker triangle and a 4dp gap.
        float barTop = lineHeight + triangleSize + SystemUtil.dipTopx(getContext(), 4);
        for (int i = 0; i < compositionCount; i++) {
            paint.setColor(SECTION_COLORS[i % SECTION_COLORS.length]);
            canvas.drawRect(left + i * sectionWidth, barTop, left + (i + 1) * sectionWidth, barTop + barHeight, paint);
        }
        if (isShowIndex) {
            // Label i sits under the join of band i and band i+1, so a bar of n bands shows at
            // most n-1 labels.
            for (int i = 0; i < compositionIndexes.size() && i < compositionCount - 1; i++) {
                drawCentredText(canvas, String.valueOf(compositionIndexes.get(i)), left + (i + 1) * sectionWidth, barTop + barHeight + lineHeight);
            }
        }
        if (showVernier) {
            // markerX counts from the bar's left end, so left is added; e.g. halfway along the
            // second band is 1.5 * getCompositionSectionWidth().
            float x = left + markerX;
            // The triangle points down with its tip 2dp above the bar, and its base is 2 *
            // triangleSize wide.
            float tip = barTop - SystemUtil.dipTopx(getContext(), 2);
            Path triangle = new Path();
            triangle.moveTo(x - triangleSize, tip - triangleSize);
            triangle.lineTo(x + triangleSize, tip - triangleSize);
            triangle.lineTo(x, tip);
            triangle.close();
            paint.setColor(TEXT_COLOR);
            canvas.drawPath(triangle, paint);
            // The baseline is raised by the descent so that glyph tails clear the triangle's base.
            drawCentredText(canvas, valueText, x, tip - triangleSize - textPaint.descent());
        }
    }

    private void drawCentredText(Canvas canvas, String text, float centerX, float baseline) {
        // drawText takes a left x, so half the measured width is subtracted to centre the text on
        // centerX.
        canvas.drawText(text, centerX - textPaint.measureText(text) / 2, baseline, textPaint);
    }
}
