/*
 * Draws a circular weight gauge in one of two styles chosen by canvasStyle. Style 0 shows a faint
 * full ring, a progress arc, the weight number with date and unit labels, and optional rotating
 * dashes. Style 1 shows the ring, a badge image and a hint line. The constructor converts all
 * dp/sp sizes to pixels once, then precomputes the rectangles, paints and digit metrics that
 * onDraw reuses on every frame. Callers push values through setWeightVal, progressCircleAnim,
 * scrollRollView and setIsRotate, while ValueAnimators and a self-reposting Handler runnable
 * update the fields and request redraws. The size fields and the shown digits h1 and h2 are
 * static, so every instance shares them.
 */
package com.dormetia.odm.kissfit.ui.widget.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ui.basic.ActivityHandlerManager;

import java.util.ArrayList;

public class ProgressView extends View implements Animator.AnimatorListener {
    private static final String logTag = "TrueLies" + ProgressView.class.getName();//日志

    // ********************************** 画布风格为0的所有尺寸定义参数
    private static int ringOffsetY = 40;                                                                                                                                                        //画布的offsetY
    /**
     * Added to every x coordinate so the whole drawing sits inside a larger canvas; it is given in
     * dp here and replaced by its pixel value in initSize.
     */
    private static int ringOffsetX = 50;                                                                                                                                                        //画布的offsetX

    /**
     * Public and static; after initSize it holds pixels, and scrollRollView uses it as the scroll
     * distance over which the fade-out completes.
     */
    public static int ringSize = 149;                                                                                                                                                               //圆环的大小

    /**
     * Side of the square drawing area before the offsets are added; every shape and text position
     * is computed from it.
     */
    private static int viewWidth = 218;                                                                                                                                                             //控件总宽度Canvas宽度
    private static int viewHeight = 218;                                                                                                                                                            //控件总高度Canvas高度

    /**
     * Target size of the badge bitmap in style 1, converted to px in initSize.
     */
    private static int  badgeWidth = 120;
    private static int  badgeHeight = 120;

    private static int rodWidth = 4;
    /**
     * Stroke width of the faint outer ring and of the rotating dashes; it also sets how far
     * innerArc is grown past outerArc.
     */
    private static int ringWidth = 2;                                                                                                                                                               //圆环宽度
    /**
     * Inset of the rings from the edge of the drawing area; initPaint also reuses it as the stroke
     * width of the progress arc.
     */
    private static int ringPadding = 4;                                                                                                                                                             //圆环边框于外边框的距离
    private static int d1OffsetPx = 20;                                                                                                                                                             //体重上方日期文字Y向上偏移量Px单位
    private static int unitOffsetPx = 20;                                                                                                                                                           //体重下方单位文字Y向下偏移量Px单位

    //************************************ 体重风格的参数变量
    private static int badgeTop = 47;                                                                                                                                                               //首次显示图片的上边距
    /**
     * badgeTop also places the hint: its baseline sits badgeTop above the bottom of the drawing
     * area.
     */
    private static int badgeLeft = 47;                                                                                                                                                              //首次显示图片的左边距

    /**
     * The *Sp sizes hold sp until initSize and pixels after it; as pixels they are the full text
     * sizes that setWeightVal restores.
     */
    private static int d1TextSizeSp = 14;                                                                                                                                                           //日期字号Sp单位
    private static final int d1Color = Color.rgb(255, 255, 255);                                                                                                                                    //日期文字颜色
    private static int h1TextSizeSp = 84;                                                                                                                                                           //个位数体重字号Sp单位
    private static final int h1Color = Color.rgb(255, 255, 255);                                                                                                                                    //个位体重数字颜色
    private static int h2TextSizeSp = 40;                                                                                                                                                           //小数体重字号Sp单位
    private static final int h2Color = Color.rgb(255, 255, 255);                                                                                                                                    //小数体重数字颜色
    private static int h3TextSizeSp = 40;                                                                                                                                                           //小数百分位体重字号Sp单位
    private static final int h3Color = Color.rgb(255, 255, 255);                                                                                                                                    //小数百分位体重数字颜色
    private static int unitTextSizeSp = 24;                                                                                                                                                         //单位字号Sp单位
    private static final int h4UnitColor = Color.rgb(255, 255, 255);                                                                                                                                //单位文字颜色
    private static int hintTextSizeSp = 14;                                                                                                                     //脱光Hint字号Sp单位

    /**
     * Hint text size when the fade is complete; scrollRollView interpolates between hintTextSizeSp
     * and this value, and initSize converts it with dip2px rather than sp2px.
     */
    private static int hintOffsetMaxSp = 30;                                                                                                                                                        //Hint的最大字号
    private static final int hintColor = Color.rgb(255, 255, 255);                                                                                                                                  //Hint的颜色
    //**************************************

    private static int h1 = 0; //体重的整数部分

    /**
     * h2 holds a single decimal digit, because the weight string is cut one place after the dot.
     */
    private static int h2 = 0; //体重的小数部分

    private Context context = null; //上下文

    /**
     * Stays true until changeWeightAnim runs once, which is when the grow-in text animation plays;
     * setCanvasStyle sets it back to true.
     */
    private boolean needFirstAnim = true;

    /**
     * Instance flag guarding initSize, while the sizes it sets are static and so shared by all
     * instances.
     */
    private boolean initialized = false; //是否初始化尺寸数据

    /**
     * When true, drawRingStyle requests another frame 20 ms after each draw.
     */
    private boolean keepAnimating = false; //是否持续重绘

    /**
     * 0 draws the ring style and 1 the badge style; onDraw draws nothing for any other value.
     */
    private int canvasStyle = 0; //画布风格

    //一下是体重的变量
    private boolean weightAnimating = false; //是否在体重动画中

    /**
     * Start value of the next weight animation; only the non-animated branch of setWeightVal
     * updates it.
     */
    private float currentWeight = 0f;

    private String dateWord = "Yesterday"; //日期

    private String unit = "KG"; //单位

    /**
     * Decoded anew on every style-1 draw and recycled at the end of that draw.
     */
    private Bitmap firstWeightBitmap = null;

    //存储固定的矩形,省内存提效率
    private RectF outerArc = null; //获取外圆矩形

    private RectF innerArc = null; //获取内圆矩形

    private Rect d1Text = null; //获取Date文本矩形

    private Rect h1Text = null; //获取个位数文本矩形

    private Rect h2Text = null; //获取小数点文本矩形

    private Rect h3Text = null; //获取小数文本矩形

    private Rect h4UnitText = null; //获取单位文本矩形

    /**
     * Bounds of the unit string measured once with h4UnitPaintTemp; its width is the tail that
     * drawWeightInfo adds to the number's total width.
     */
    private Rect h5UnitText = null; //获取头部单位文本矩形

    private Rect firstBitmapRect = null; //获取第一次显示的圆图矩形

    /**
     * Bounds of the hint string, remeasured on every draw because scrollRollView changes the
     * hint's text size.
     */
    private Rect hintText = null;

    /**
     * Box for the rotating dashes, inset by arcOffset from the outer ring's box.
     */
    private RectF dashArc = null;

    private Paint outerArcPaint = null; //外环画笔

    private Paint innerArcPaint = null; //内环画笔

    private Paint d1Paint = null; //日期画笔

    private Paint h1Paint = null; //个位数体重画笔

    private Paint h2Paint = null; //小数点体重画笔

    private Paint h3Paint = null; //小数体重画笔

    private Paint h4UnitPaint = null; //体重单位画笔

    /**
     * Starts fully transparent; scrollRollView raises its alpha as the other labels fade, so the
     * small unit beside the number appears while the centred unit disappears.
     */
    private Paint h4UnitPaintTemp = null; //体重单位渐变画笔

    private Paint firstBitmapPaint = null; //第一次显示圆图画笔

    private Paint hintPaint = null; //脱光Hint画笔

    //动态画笔
    private Paint dashPaint = null; //虚线画笔

    //存储常用的数据
    private int outerSweepAngle = 360; //外环扫过的角度

    /**
     * -90 starts the progress arc at twelve o'clock, because Canvas angles start at three o'clock
     * and run clockwise.
     */
    private int innerStartAngle = -90; //内环起始角度

    private int currentAngle = 0; //内环进度角度,[0,360]

    /**
     * Because outerSweepAngle is 360, the outer ring is a full circle wherever it starts.
     */
    private int startAngle = 0; //外环起始角度

    /**
     * Base alpha of the outer ring, set to 76 of 255 in initPaint; scrollRollView scales this
     * value down instead of 255.
     */
    private int outerRingAlpha = 0; //外部束圆的透明度

    /**
     * Height in which the digits are centred vertically; it starts at viewHeight and
     * scrollRollView reduces it by scrollY.
     */
    private int textAreaHeight = 0; //体重文字区域的高度

    private int hintYOffset = 0; //Hint的Y坐标

    /**
     * Pixel height of the digit 0 at full size; it is measured once, so it does not follow the
     * grow-in scaling.
     */
    private int fontHeight = 0; //文字的高度

    /**
     * top + bottom of the bounds of "0". top is negative above the baseline, so (H - this) / 2 as
     * a baseline puts the glyph's centre at H / 2.
     */
    private int allFontHeightCenterY = 0; //数字0文本矩形的top+bottom

    /**
     * Width that drawWeightInfo assumes for every integer digit.
     */
    private int zeroWidth = 0; //数字0的宽度

    /**
     * Grow-in scale from 0 to 1, set by firstChangeWeightAnim; drawWeightInfo uses it to keep the
     * shrunken number centred.
     */
    private float fontScale = 1; //文字的缩放比例

    /**
     * Height of the unit text; drawWeightInfo adds it to the digits' top edge so the small unit's
     * top lines up with the top of the digits.
     */
    private int fontSizeHeight = 0; //获取单位文字的高度

    /**
     * Whether the dashes are drawn and the rotation runnable is scheduled.
     */
    private boolean isRotate = false;

    /**
     * Degrees added to every dash's start angle; the runnable adds 1 about every 15 ms and wraps
     * it from past 360 back to 0.
     */
    private int rotateProgress = 1;

    /**
     * Number of dashes in the rotating ring.
     */
    private int tickCount = 20; //旋转圆环的刻度数

    //存放旋转刻度的Arc位置
    private ArrayList<Float> tickAngles = new ArrayList<>();

    /**
     * Angle covered by each dash; creatTick sets it to 360 / 40 = 9 degrees.
     */
    private float tickSweep = 0; //每个刻度扫过的角度

    private int arcOffset = 10;

    //以下为动画的的效果变量
    private boolean animatingWeight = false; //第一次文字放大动画进行中

    /**
     * Kept so that progressCircleAnim can drop a new request while this one is still running.
     */
    private ValueAnimator animator4Progress = null; //外部固定动画动画

    private ValueAnimator animator4Weight = null; //体重数值变化动画

    private ValueAnimator firstWeightAnimator = null; //第一次显示文字大小的动画

    /**
     * Called when the progress animation reaches its target.
     */
    private ProgressAnimListener progressListener = null;

    /**
     * Reposts itself on the shared handler before doing its work, so it runs about every 15 ms
     * until setIsRotate(false) or setCanvasStyle(1) removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            ActivityHandlerManager.getInstance().getHandler().postDelayed(runnable, 15);
            rotateProgress++;
            if (rotateProgress > 360) {
                rotateProgress = 0;
            }
            // postInvalidate may be called from any thread, so the redraw is requested whatever
            // looper the shared handler uses.
            postInvalidate();
        }
    };

    /**
     * Callback fired when a progressCircleAnim run reaches its target value.
     */
    public interface ProgressAnimListener{
        void onProgressAnimEnd();
    }

    /**
     * Delegates to the three-argument constructor, which builds all drawing state.
     */
    public ProgressView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Order matters: initSize must convert the dp/sp sizes to pixels before initRect and initPaint
     * read them. defineH1H2H3H4Width measures text with the paints built just before it. creatTick
     * relies on outerSweepAngle already being 360.
     */
    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //初始化自定义的参数
        this.context = context;
        initSize();
        initRect(); //画出所有需要的shape,预计算位置尺寸
        initPaint(); //画出所有的画笔
        defineH1H2H3H4Width(); //计算数据相关位置
        creatTick();
    }

    public int getCanvasStyle() {
        return this.canvasStyle;
    }

    /**
     * 设置画布风格
     * @param canvasStyle 0完整圆环体重;1体重风格
     */
    public void setCanvasStyle(int canvasStyle) {
        this.canvasStyle = canvasStyle;
        // Reset so that the next weight value plays the grow-in animation again.
        this.needFirstAnim = true;
        this.weightAnimating = false;
        if (canvasStyle == 1) {
            //如果是体重风格去除旋转
            isRotate = false;
            // Removing the runnable stops the dash rotation; style 1 never draws dashes.
            ActivityHandlerManager.getInstance().getHandler().removeCallbacks(runnable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (canvasStyle) {
            case 0: //画旋转圆环样式
                drawRingStyle(canvas);
                break;
            case 1: //第一次进入画
                drawWeightStyle(canvas);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the faint outer ring, then the badge image, then the hint text, each over the items
     * drawn before it.
     */
    private void drawWeightStyle(Canvas canvas) {
        drawOutArc(canvas);
        drawFirstShowBitmap(canvas);
        drawHint(canvas);
    }

    /**
     * 画第一次显示的文字Hint
     * @param canvas
     */
    private void drawHint(Canvas canvas) {
        String hintText = "Weight with barefoot";
        // Measured on every draw because scrollRollView changes hintPaint's text size; the x value
        // below centres the text in viewWidth.
        hintPaint.getTextBounds(hintText, 0, hintText.length(), this.hintText);
        canvas.drawText(hintText,
                ((viewWidth - this.hintText.width()) / 2 + ringOffsetX),
                hintYOffset,
                hintPaint);
    }

    /**
     * 画第一个显示的Bitmap
     * @param canvas
     */
    private void drawFirstShowBitmap(Canvas canvas) {
        // The drawable is decoded on every draw and recycled at the end, so no bitmap is kept
        // between frames.
        firstWeightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ym_first_weight);
        Rect src = new Rect();
        src.left = 0;
        src.top = 0;
        src.bottom = firstWeightBitmap.getWidth();
        src.right = firstWeightBitmap.getHeight();
        canvas.drawBitmap(firstWeightBitmap, src, firstBitmapRect, firstBitmapPaint);
        if (!firstWeightBitmap.isRecycled()) {
            firstWeightBitmap.recycle();
            System.gc();
        }
    }

    /**
     * 画外圆弧
     * @param canvas 画布
     */
    private void drawOutArc(Canvas canvas) {
        canvas.drawArc(outerArc, startAngle, outerSweepAngle, false, outerArcPaint);
    }

    /**
     * 画Date 日期
     * @param canvas
     */
    private void drawDateWord(Canvas canvas) {
        // The y value puts the date's baseline d1OffsetPx above the top of a vertically centred
        // digit block.
        d1Paint.getTextBounds(dateWord, 0, dateWord.length(), d1Text);
        canvas.drawText(dateWord,
                ((viewWidth - d1Text.width()) / 2) + ringOffsetX,
                (viewHeight / 2) - (fontHeight / 2) - d1OffsetPx + ringOffsetY,
                d1Paint);
    }

    /**
     * 画体重信息
     * @param canvas
     */
    private void drawWeightInfo(Canvas canvas) {

        String h1Num = h1 == 0 ? "0" : String.valueOf(h1);
        String h2Num = h2 == 0 ? "0" : String.valueOf(h2);

        // The dot is measured with h2Paint at its current size, which may be mid-animation.
        h2Paint.getTextBounds(".",0, ".".length(), h2Text);

        //小数点的宽度
        int dotWidth = h2Text.left + h2Text.right;

        //整数部分的宽度
        int digitsWidth;
        // Digits count as zeroWidth each, so the width depends only on the digit count. Three
        // digits give 3 widths and two give 2, and any other length, four digits included, gives
        // 1.
        if (h1Num.length() == 3) {
            digitsWidth = 3 * zeroWidth;
        } else if (h1Num.length() == 2) {
            digitsWidth = 2 * zeroWidth;
        } else {
            digitsWidth = zeroWidth;
        }
        // Full-size width of the integer digits, the dot and the small unit, used to centre the
        // whole group horizontally.
        int widthAll = digitsWidth + dotWidth + h5UnitText.width();

        /**
         * x轴方向缩小的xOffset距离,基于左上角(0,0)
         */
        float xOffsetLocal = (viewWidth - widthAll) / 2;

        // At scale s the group shrinks to widthAll * s, so the left edge moves right by half the
        // lost width to stay centred. With widthAll 152 and s 0.5 it moves 76 * 0.5 = 38 px; at s
        // 1 it is just xOffsetLocal.
        int startX = (int) ((widthAll / 2) * (1 - fontScale) + xOffsetLocal);

        // The dot and decimal positions scale with fontScale because glyph widths shrink with the
        // text size.
        int dotOffset = (int) (digitsWidth * fontScale);

        int decimalOffset = (int) ((digitsWidth + dotWidth) * fontScale);

        /**
         * 数字开始tx单位像素
         */
        int startWeightTx = ringOffsetX + startX;

        /** y方向值:文字区域的中点,随缩放比例修正
         */
        int drawHeightLocal = (int) ((textAreaHeight - allFontHeightCenterY) / 2 + ringOffsetY - (fontHeight / 2) * (1 - fontScale));

        // The baseline centres the glyph in textAreaHeight and is raised by half the height lost
        // to scaling, so the shrunken digits stay centred on the same line.
        canvas.drawText(h1Num, startWeightTx, drawHeightLocal, h1Paint);
        canvas.drawText(".", dotOffset + startWeightTx, drawHeightLocal, h2Paint);
        canvas.drawText(h2Num, startWeightTx + decimalOffset, drawHeightLocal, h2Paint);
        // The small unit starts at the decimal's x. Its baseline is the digits' top edge plus the
        // unit's height.
        canvas.drawText(unit, startWeightTx + decimalOffset, drawHeightLocal - fontHeight + fontSizeHeight, h4UnitPaintTemp);
    }

    /**
     * 画正常样式的Label,SingleText修改位置为:居中
     * @param canvas
     */
    private void drawUnitSingleTextRing(Canvas canvas) {
        // The y value puts the unit's baseline below the centred digit block by unitOffsetPx plus
        // the unit's own height.
        h4UnitPaint.getTextBounds(unit, 0, unit.length(), h4UnitText);
        canvas.drawText(unit,
                ((viewWidth - h4UnitText.width()) / 2) + ringOffsetX,
                (viewHeight / 2) + (fontHeight / 2) + unitOffsetPx + h4UnitText.height() + ringOffsetY,
                h4UnitPaint);
    }

    /**
     * 画需要绕转的圆环
     * @param canvas
     */
    private void drawCircle(Canvas canvas) {
        for (int i = 0; i < tickAngles.size(); i++) {
            // Each dash starts at twice its tick angle plus the rotation. With 20 ticks of 9
            // degrees the starts are 0, 18, 36 ... 342, so dashes and gaps of 9 degrees alternate
            // around the circle.
            float tickStart = tickAngles.get(i) * 2.0f + rotateProgress;
            canvas.drawArc(dashArc, tickStart, tickSweep, false, dashPaint);
        }
    }

    /**
     * 初始化数据，得到旋转刻度的偏移Arc
     */
    private void creatTick() {
        // Integer division: 360 / (20 * 2) = 9, stored as a float.
        tickSweep = outerSweepAngle / (tickCount * 2);
        for (int i = 0; i < tickCount; i++) {
            // Gives the angles 0, 9 ... 171; drawCircle doubles them to spread the dashes over the
            // full circle.
            tickAngles.add(i * tickSweep);
        }
    }

    /**
     * 画滚动圆环
     * @param canvas
     */
    private void drawRingStyle(Canvas canvas) {
        //画外圆环
        drawOutArc(canvas);

        //画进度环
        drawInnerArc(canvas);

        //画体重
        drawWeightInfo(canvas);

        //画日期
        drawDateWord(canvas);

        //画单位
        drawUnitSingleTextRing(canvas);

        //画旋转矩阵圆
        if (isRotate) {
            drawCircle(canvas);
        }

        // Schedules its own next frame only when keepAnimating is set; the rotation is driven by
        // the runnable instead.
        if (keepAnimating) {
            postInvalidateDelayed(20);
        }
    }

    /**
     * 初始化所有大小尺寸,单位Px
     */
    private void initSize() {
        // The literals are reassigned before conversion because the fields are static; without the
        // reset, a second instance would convert values that are already pixels a second time.
        if (!initialized) {
            initialized = true;

            viewWidth = 218;
            viewHeight = 218;
            this.badgeWidth = 120;
            this.badgeHeight = 120;

            this.rodWidth = 4;
            ringWidth = 2;

            ringPadding = 4;
            d1OffsetPx = 20;
            unitOffsetPx = 20;

            this.badgeTop = 47;
            this.badgeLeft = 47;

            d1TextSizeSp = 14;
            h1TextSizeSp = 84;
            h2TextSizeSp = 40;
            h3TextSizeSp = 40;
            unitTextSizeSp = 24;
            hintTextSizeSp = 14;

            ringSize = 149;
            ringOffsetY = 40;
            hintOffsetMaxSp = 30;
            ringOffsetX = 50;

            arcOffset = 10;

            //Dp转Px
            ringSize = dip2px(ringSize);
            this.badgeWidth = dip2px(badgeWidth);

            this.badgeHeight = dip2px(badgeHeight);
            this.badgeTop = dip2px(badgeTop);
            this.badgeLeft = dip2px(badgeLeft);

            viewWidth = dip2px(viewWidth); //传进来是Dp,绘画是px
            viewHeight = dip2px(viewHeight);

            this.rodWidth = dip2px(rodWidth);
            ringWidth = dip2px(ringWidth);

            ringPadding = dip2px(ringPadding);
            d1OffsetPx = dip2px(d1OffsetPx);
            unitOffsetPx = dip2px(unitOffsetPx);

            // Text sizes use scaledDensity, so they follow the user's font-size setting; all other
            // sizes use density.
            d1TextSizeSp = sp2px(d1TextSizeSp);
            h1TextSizeSp = sp2px(h1TextSizeSp);
            h2TextSizeSp = sp2px(h2TextSizeSp);
            h3TextSizeSp = sp2px(h3TextSizeSp);
            unitTextSizeSp = sp2px(unitTextSizeSp);
            hintTextSizeSp = sp2px(hintTextSizeSp);

            hintOffsetMaxSp = dip2px(hintOffsetMaxSp);

            // Starts at the full height; scrollRollView later reduces it.
            textAreaHeight = viewHeight;

            ringOffsetY = dip2px(ringOffsetY);
            ringOffsetX = dip2px(ringOffsetX);

            // scrollRollView recomputes this same formula with a scroll term subtracted.
            hintYOffset = viewHeight - badgeTop + ringOffsetY;

            arcOffset = dip2px(arcOffset);

        }
    }

    /**
     * 初始化所有的矩形<需要固定的>
     */
    private void initRect() {
        // These bounds rectangles are allocated once and refilled by getTextBounds while drawing.
        d1Text = new Rect();
        h1Text = new Rect();
        h2Text = new Rect();
        h3Text = new Rect();
        h4UnitText = new Rect();
        h5UnitText = new Rect();
        hintText = new Rect();

        //固定应该的外部最远边框矩形(公用)
        outerArc = new RectF();
        // Insetting by ringPadding keeps the ring's stroke inside the drawing area.
        outerArc.left = ringPadding + ringOffsetX; //左>0
        outerArc.top = ringPadding + ringOffsetY; //上>0
        outerArc.right = viewWidth - ringPadding + ringOffsetX; //右<viewWidth
        outerArc.bottom = viewHeight - ringPadding + ringOffsetY; //下<viewHeight

        //固定内部数据环矩形(公用)
        innerArc = new RectF();
        // The progress arc's box is grown outward by ringWidth - 1 compared with the outer ring, so
        // the thicker progress stroke lies over the thin ring.
        innerArc.left = ringPadding - ringWidth + 1 + ringOffsetX; //左>0
        innerArc.top = ringPadding - ringWidth + 1 + ringOffsetY; //上>0
        innerArc.right = viewWidth - ringPadding + ringWidth - 1 + ringOffsetX; //右<viewWidth
        innerArc.bottom =viewHeight - ringPadding + ringWidth - 1 + ringOffsetY; //下<viewHeight

        //固定第一次的bitmap矩形
        firstBitmapRect = new Rect();
        firstBitmapRect.top = badgeTop + ringOffsetY; //上>0
        firstBitmapRect.left = badgeLeft + ringOffsetX; //左>0
        firstBitmapRect.right = this.badgeWidth + badgeLeft + ringOffsetX; //右<viewWidth
        firstBitmapRect.bottom = this.badgeHeight + badgeTop + ringOffsetY; //下<viewHeight

        dashArc = new RectF();
        // Inset by arcOffset from the outer ring's box on the left, right and bottom, so the
        // dashes run inside the ring.
        dashArc.left = ringPadding + ringOffsetX + arcOffset;
        dashArc.top = ringPadding + ringOffsetX;
        dashArc.right = viewWidth - ringPadding + ringOffsetX - arcOffset;
        dashArc.bottom = viewHeight - ringPadding + ringOffsetY - arcOffset;
    }

    /**
     * 初始化所有的画笔
     */
    private void initPaint() {
        //画外部进度圆环的画笔
        {
            // Each paint starts from getBasePaint, which turns on anti-aliasing and dithering.
            outerArcPaint = getBasePaint();
            outerArcPaint.setColor(Color.WHITE);
            // 76 of 255 is about 30 % opacity; scrollRollView fades the ring relative to this
            // value.
            outerRingAlpha = 76;
            outerArcPaint.setAlpha(outerRingAlpha);
            outerArcPaint.setStrokeWidth(ringWidth);
            outerArcPaint.setStyle(Paint.Style.STROKE);
            outerArcPaint.setStrokeCap(Paint.Cap.ROUND); //弧角
        }

        //画内部进度圆环的画笔
        {
            innerArcPaint = getBasePaint();
            innerArcPaint.setColor(Color.WHITE);
            // The progress arc is stroked with ringPadding, which is thicker than the outer ring's
            // ringWidth.
            innerArcPaint.setStrokeWidth(ringPadding);
            innerArcPaint.setStyle(Paint.Style.STROKE);
            innerArcPaint.setStrokeCap(Paint.Cap.ROUND); //弧角
        }

        //画日期用的画笔
        {
            d1Paint = getBasePaint();
            d1Paint.setColor(d1Color);
            d1Paint.setTextSize(d1TextSizeSp);
            d1Paint.setStyle(Paint.Style.STROKE);
            d1Paint.setStrokeCap(Paint.Cap.ROUND); //弧角
        }

        //画个位数体重用的画笔
        {
            h1Paint = getBasePaint();
            h1Paint.setColor(h1Color);
            h1Paint.setTextSize(h1TextSizeSp);
            h1Paint.setStyle(Paint.Style.STROKE);
            h1Paint.setStrokeCap(Paint.Cap.ROUND); //弧角
        }

        //画小数点体重用的画笔
        {
            h2Paint = getBasePaint();
            h2Paint.setColor(h2Color);
            h2Paint.setTextSize(h2TextSizeSp);
            h2Paint.setStyle(Paint.Style.STROKE);
            h2Paint.setStrokeCap(Paint.Cap.ROUND); //弧角
        }

        //画小数百分位用的画笔
        {
            h3Paint = getBasePaint();
            h3Paint.setColor(h3Color);
            h3Paint.setTextSize(h3TextSizeSp);
            h3Paint.setStyle(Paint.Style.STROKE);
            h3Paint.setStrokeCap(Paint.Cap.ROUND); //弧角
        }

        //画单位用的画笔
        {
            h4UnitPaint = getBasePaint();
            h4UnitPaint.setColor(h4UnitColor);
            h4UnitPaint.setTextSize(unitTextSizeSp);
            h4UnitPaint.setStyle(Paint.Style.STROKE);
            h4UnitPaint.setStrokeCap(Paint.Cap.ROUND); //弧角
        }

        //画单位用的渐变画笔
        {
            h4UnitPaintTemp = getBasePaint();
            h4UnitPaintTemp.setColor(h4UnitColor);
            h4UnitPaintTemp.setTextSize(unitTextSizeSp);
            h4UnitPaintTemp.setStyle(Paint.Style.STROKE);
            h4UnitPaintTemp.setStrokeCap(Paint.Cap.ROUND); //弧角
            // Starts invisible; scrollRollView sets its alpha to 255 minus the alpha of the other
            // labels.
            h4UnitPaintTemp.setAlpha(0); //默认透明度为0
        }

        //画首次显示的Bitmap
        {
            firstBitmapPaint = getBasePaint();
            firstBitmapPaint.setStyle(Paint.Style.STROKE);
            firstBitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        //画首次显示的Hint
        {
            hintPaint = getBasePaint();
            hintPaint.setColor(hintColor);
            hintPaint.setTextSize(hintTextSizeSp);
            hintPaint.setStyle(Paint.Style.STROKE);
            hintPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        //画Dash虚线
        {
            dashPaint = getBasePaint();
            dashPaint.setColor(Color.WHITE);
            dashPaint.setStrokeWidth(ringWidth);
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setStrokeCap(Paint.Cap.ROUND);
        }

    }

    /**
     * 测量数字0和单位文字的尺寸
     */
    private void defineH1H2H3H4Width() {
        // Measured with h1Paint at full size, before any animation scales it.
        h1Paint.getTextBounds("0", 0, "0".length(), h1Text);
        fontHeight = h1Text.height(); //代表体重文字的实际纵向高度
        zeroWidth = h1Text.left + h1Text.right; //数字0的实际横向宽
        allFontHeightCenterY = h1Text.top + h1Text.bottom;

        //获取单位框
        h4UnitPaintTemp.getTextBounds(unit, 0, unit.length(), h5UnitText);
        // Measured once at construction, for the unit string current at that time.
        fontSizeHeight = h5UnitText.height();
    }

    /**
     * 画进度的圆环
     * @param canvas
     */
    private void drawInnerArc(Canvas canvas) {
        canvas.drawArc(innerArc, innerStartAngle, currentAngle, false, innerArcPaint);
    }

    /**
     * Animates the shown weight from currentWeight to the new value over 1 s. On the first call
     * after construction or setCanvasStyle it also resets the progress arc and starts the grow-in
     * text animation.
     */
    public void changeWeightAnim(float weight) {
        if (needFirstAnim) {
            needFirstAnim = false;
            currentAngle = 0;

            // Stays set until the grow-in passes h2's size, so setWeightVal does not restore full
            // text sizes while the grow-in runs.
            animatingWeight = true;

            //第一次显示动画,先整体由小变大
            firstChangeWeightAnim();
        }

        animator4Weight = ValueAnimator.ofFloat(currentWeight, weight);
        animator4Weight.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // The value is cut, not rounded, to one decimal by string slicing: 65.37
                        // becomes "65.3", giving h1 = 65 and h2 = 3.
                        float num = (float) valueAnimator.getAnimatedValue();
                        String string = String.valueOf(num);
                        int indexOf  = string.indexOf(".");
                        string = string.substring(0, indexOf + 2);
                        String[] split = string.split("\\.");
                        h1 = Integer.parseInt(split[0]);
                        h2 = Integer.parseInt(split[1]);
                        postInvalidate();
                    }
                }
        );
        animator4Weight.setInterpolator(new AccelerateDecelerateInterpolator());
        animator4Weight.setDuration(1000);
        animator4Weight.start();
    }

    /**
     * Adding 0.5 before the int cast rounds positive values: 149 dp at density 2.75 gives 409.75 +
     * 0.5, which becomes 410 px.
     */
    public int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (scale * dpValue + 0.5f);
    }

    /**
     * Grows all label text from 0 to full size in 500 ms by animating an int from 0 to the h1 size
     * and scaling every paint by that fraction.
     */
    public void firstChangeWeightAnim() {
        // Reads the current sizes, so it needs the paints at full size when it is called.
        final int h1Size = (int) h1Paint.getTextSize();
        final int h2Size = (int) h2Paint.getTextSize();
        final int h3Size = (int) h3Paint.getTextSize();
        final int dateSize = (int) d1Paint.getTextSize();
        final int unitSize = (int) h4UnitPaint.getTextSize();

        firstWeightAnimator = ValueAnimator.ofInt(0, h1Size);
        firstWeightAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int num = (int) valueAnimator.getAnimatedValue();
                        // For example, an h1Size of 231 px and num 115 give a scale of about 0.50.
                        float scale = num / (float) h1Size;

                        d1Paint.setTextSize(dateSize * scale);
                        h1Paint.setTextSize(h1Size * scale);
                        h2Paint.setTextSize(h2Size * scale);
                        h3Paint.setTextSize(h3Size * scale);
                        h4UnitPaint.setTextSize(unitSize * scale);

                        fontScale = scale; //设置文字放大倍数
                        // h2's size is below h1's, so animatingWeight clears before the animation
                        // ends.
                        if (num >= h2Size) {
                            animatingWeight = false;
                        }
                    }
                }
        );
        firstWeightAnimator.setInterpolator(new LinearInterpolator());
        firstWeightAnimator.setDuration(500);
        firstWeightAnimator.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (animation == animator4Progress) {

        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * 用户滚动列表时调度
     * @param scrollY
     */
    public void scrollRollView(int scrollY) {
        // The fade completes after half of ringSize of scrolling, because the distance is doubled
        // and capped at ringSize. With ringSize 410, scrollY 100 gives 200 / 410 ≈ 0.49.
        int halfOffsetY = (scrollY * 2 >= ringSize ? ringSize : (scrollY * 2)) ;
        float fraction = (float) halfOffsetY / (float) (ringSize);

        float alpha = (1 - fraction) * 255.0f;
        // The outer ring fades from its own base alpha: 76 * (1 - 0.49) gives about 38.
        int outerAlpha = (int) (outerRingAlpha * (1 - fraction));

        outerArcPaint.setAlpha(outerAlpha); //外环画笔
        innerArcPaint.setAlpha((int) alpha); //内环画笔
        dashPaint.setAlpha((int) alpha); //虚线画笔
        d1Paint.setAlpha((int) alpha); //日期画笔
        h4UnitPaint.setAlpha((int) alpha); //体重单位画笔
        h4UnitPaintTemp.setAlpha((int) (255.0f - alpha)); //体重单位渐变画笔;由于默认透明度为0,取反相减

        // The digits are centred in this height, so their centre rises by half of scrollY.
        textAreaHeight = viewHeight - scrollY;

        firstBitmapPaint.setAlpha((int) alpha); //第一次显示圆图画笔

        //随着往上滚动,需要用此公式优化hint的探出速度
        hintYOffset = (int) (viewHeight - badgeTop + ringOffsetY - scrollY * 0.85);

        // The hint grows linearly with fraction, from its normal size up to hintOffsetMaxSp.
        int hintSizeRange = hintOffsetMaxSp - hintTextSizeSp;
        hintPaint.setTextSize(fraction * hintSizeRange + hintTextSizeSp);

        postInvalidate(); //矫治View的位姿态
    }

    //画任何的get画笔(画笔的公共属性)
    private Paint getBasePaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        return p;
    }

    /**
     * 设置时事时间
     * @param word 文字依不同语言而定
     */
    public void setDateWord(String word) {
        // The text is measured at draw time, so a string of any length is re-centred.
        dateWord = word;
        postInvalidate();
    }

    /**
     * 设置时事体重单位
     * @param word 文字依不同单位而定
     */
    public void setUnit(String word) {
        // drawUnitSingleTextRing remeasures the unit at draw time, so the centred unit follows the
        // new string.
        unit = word;
        postInvalidate();
    }

    /**
     * 设置进度环的角度
     * @param progress 0~360
     */
    public void setCurrentProgressAngle(int progress) {
        // Sets the arc at once without animation; a running progress animation overwrites it on
        // its next frame.
        currentAngle = progress;
        postInvalidate();
    }

    /**
     * 设置进度变化动画
     * @param targetProgress 目标进度值
     */
    public void progressCircleAnim(int currentProgress, final int targetProgress) {
        // A request that arrives while a previous run is still running is dropped, not queued.
        if (animator4Progress != null && animator4Progress.isRunning()) {
            return;
        }

        // Both ends are in degrees and the animation runs linearly over 1 s.
        animator4Progress = ValueAnimator.ofInt(currentProgress, targetProgress); //匀速运动

        // Registers this view for the animator's lifecycle callbacks; those methods in this class
        // take no action.
        animator4Progress.addListener(this);

        animator4Progress.setInterpolator(new LinearInterpolator());
        animator4Progress.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // Every frame clears weightAnimating, so the next setWeightVal takes the
                        // animated branch again.
                        weightAnimating = false;

                        currentAngle = (int) valueAnimator.getAnimatedValue();

                        postInvalidate();

                        if (progressListener != null) {
                            // Fires once, on the frame that reaches the target, whichever way the
                            // range runs.
                            if (currentAngle == targetProgress) {
                                progressListener.onProgressAnimEnd();
                            }
                        }

                    }
                }
        );
        animator4Progress.setDuration(1000);
        animator4Progress.start();

    }

    public void setOnProgressAnimListener(ProgressAnimListener listener) {
        this.progressListener = listener;
    }

    /**
     * @param animating 是否在体重动画中
     */
    public void setWeightAnim(boolean animating) {
        weightAnimating = animating;
    }

    /**
     * When weightAnimating is clear, the value starts an animated change. Otherwise it is shown at
     * once with the same one-decimal cut.
     */
    public void setWeightVal(float value) {

        if (!weightAnimating) {
            weightAnimating = true;

            changeWeightAnim(value);
        } else {
            float nowWeightTextSize = d1Paint.getTextSize();


            // The date size never equals the h1 size, so full sizes are restored on every call
            // while the grow-in is not running.
            if (h1TextSizeSp != nowWeightTextSize && !animatingWeight) {

                d1Paint.setTextSize(d1TextSizeSp);
                h1Paint.setTextSize(h1TextSizeSp);
                h2Paint.setTextSize(h2TextSizeSp);
                h3Paint.setTextSize(h3TextSizeSp);
                h4UnitPaint.setTextSize(unitTextSizeSp);
            }

            // Stored so that the next animated change starts from this value.
            currentWeight = value;

            String num = String.valueOf(currentWeight);

            int indexOf  = num.indexOf(".");
            // For example, 70.05 becomes "70.0", giving h1 = 70 and h2 = 0.
            num = num.substring(0, indexOf + 2);

            String[] split = num.split("\\.");

            h1 = Integer.parseInt(split[0]);
            h2 = Integer.parseInt(split[1]);
        }

    }

    /**
     * Uses the same rounding as dip2px, but with scaledDensity, which includes the user's font
     * scale.
     */
    public int sp2px(float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (fontScale * spValue + 0.5f);
    }

    /**
     * 设置旋转进度条旋转
     * @param isRotate
     */
    public void setIsRotate(boolean isRotate) {
        // Acts only when the state changes. Turning on removes any pending runnable before
        // posting, so only one loop runs, and turning off redraws once so the dashes disappear.
        if (this.isRotate != isRotate) {
            this.isRotate = isRotate;
            if (isRotate) {
                ActivityHandlerManager.getInstance().getHandler().removeCallbacks(runnable);
                ActivityHandlerManager.getInstance().getHandler().postDelayed(runnable, 15);
            } else {
                ActivityHandlerManager.getInstance().getHandler().removeCallbacks(runnable);
                postInvalidate();
            }
        }
    }
}
