/*
 * Builds a grid of nine body-composition entries from the current user's most recent stored weight
 * record, and opens a detail screen for the tapped entry. After inflation, onFinishInflate
 * measures one entrance item to learn its height. It then reads the latest record into the values
 * array, pairs each value with its icons and title from resource arrays, and hands the list to a
 * new adapter. onMeasure and onLayout then set the view's height to the summed height of its rows
 * instead of a fixed viewport.
 */
package com.dormetia.odm.kissfit.ui.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.data.ScaleBindQuery;
import com.dormetia.odm.kissfit.common.CalcUtils;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightChart;
import com.dormetia.odm.kissfit.logic.standard.WeightStandardHelper;
import com.dormetia.odm.kissfit.ui.composition.CompositionItemData;
import com.dormetia.odm.kissfit.ui.components.MainEntranceAdapter;
import com.dormetia.odm.kissfit.ui.activity.BodyCompositionActivity;

import java.util.ArrayList;

public class MainGridView extends GridView {

    private Context context = null;
    private MainEntranceAdapter adapter = null;
    /**
     * One value per grid cell, in fixed order; index 6 is bone mass as a percentage of weight and
     * index 7 is the metabolic rate cut to a whole number.
     */
    private float[] values = new float[9];
    /**
     * Natural height of one inflated entrance item, used by measureHeight as a fallback before any
     * child has been measured.
     */
    private int itemHeight = 0;
    private TypedArray normalResArray = null;
    private TypedArray passedResArray = null;
    private String[] titleArray = null;
    private ArrayList<CompositionItemData> itemList = null;
    private WeightStandardHelper chartLogic = null;
    private WeightChart weightChart = null;
    private View entranceView = null;
    private int totalHeight = 0, measuredWidth = 0;

    public MainGridView(Context context) {
        this(context, null);
        this.context = context;
    }

    public MainGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public MainGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * UNSPECIFIED gives -1. AT_MOST and EXACTLY keep the size from the spec.
     */
    private int getMeasureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                size = -1;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                break;
        }

        return size;
    }

    /**
     * Height is the first child's measured height times the row count, with rows found by integer
     * division, e.g. 9 items in 3 columns at 120 px each gives 3 rows and 360 px.
     */
    private int measureHeight(boolean doLayout) {
        int childHeight = 0;
        // Until the grid has laid out a child, e.g. on the first measure pass, childHeight stays 0
        // and the fallback below applies.
        if (getChildCount() > 0) {
            if (getNumColumns() > 0) childHeight = getChildAt(0).getMeasuredHeight();
        }

        int rows = adapter.getCount() / getNumColumns();

        int scaleHeight = 0;
        for (int i = 0; i < rows; i++) {
            scaleHeight += childHeight;
        }

        // Fallback of three rows of the pre-measured entrance item.
        if (scaleHeight == 0) totalHeight = 3 * itemHeight;
        else totalHeight = scaleHeight;

        measuredWidth = -1;
        // Only the onLayout path writes the dimension here; onMeasure sets it itself with the
        // width taken from its spec.
        if (doLayout)
            setMeasuredDimension(measuredWidth, totalHeight);

        return totalHeight;
    }

    private void measureEntranceView() {
        entranceView = LayoutInflater.from(context).inflate(R.layout.item_main_entrance, null);
        // A spec of 0 is UNSPECIFIED with size 0, so the item reports its natural height.
        entranceView.measure(0, 0);
        itemHeight = entranceView.getMeasuredHeight();
    }

    private void setupAdapter() {
        adapter = new MainEntranceAdapter(context, itemList);
        setAdapter(adapter);
    }

    private void bindItemClick() {
        setOnItemClickListener(itemClickListener);
    }

    /**
     * Public, so it can be called again to reload; each call queries the record, rebuilds itemList
     * and installs a fresh adapter.
     */
    public void getGridResData() {
        chartLogic = new WeightStandardHelper(getContext());
        weightChart = new ScaleBindQuery(MainApplication.mContext, 2, new Object[]{UserManager.getInstance().getCurrentUId()}).queryLast(WeightChart.class);
        if (weightChart != null) {
            values[0] = weightChart.getBmi();
            values[1] = weightChart.getFat();
            values[2] = weightChart.getMuscle();
            values[3] = weightChart.getWater();
            values[4] = weightChart.getProtein();
            values[5] = weightChart.getVisfat();
            // Raw ratio first, e.g. bone 2.5 and weight 60 gives 4.1666, then passed through
            // CalcUtils.floatToStringDown with one digit and parsed back.
            float boneRate = weightChart.getBone() / weightChart.getWeight() * 100.0F;
            values[6] = Float.parseFloat(CalcUtils.floatToStringDown(boneRate, 1));
            // The metabolic rate is shown as 0 when fat is not positive; otherwise the cast drops
            // the fraction, e.g. 1523.8 becomes 1523.
            if (weightChart.getFat() <= 0) {
                values[7] = 0;
            } else {
                values[7] = (int) weightChart.getBmr();
            }
            values[8] = weightChart.getSomaAge();
        } else {
            // No record: a fresh zero array makes every cell show 0 and drops values from an
            // earlier call.
            values = new float[9];
        }

        itemList = new ArrayList<>();
        normalResArray = getResources().obtainTypedArray(R.array.mainDataResNormalArray);
        passedResArray = getResources().obtainTypedArray(R.array.mainDataResPassedArray);
        titleArray = getResources().getStringArray(R.array.mainDataTitleArray);
        // Each index also reads both typed arrays and titleArray, so those need at least nine
        // entries; a missing typed-array entry yields resource id 0.
        for (int i = 0; i < values.length; i++) {
            CompositionItemData itemData = new CompositionItemData();
            itemData.setNormalRes(normalResArray.getResourceId(i, 0));
            itemData.setPassedRes(passedResArray.getResourceId(i, 0));
            itemData.setTitle(titleArray[i]);
            float rate = Float.parseFloat(CalcUtils.floatToStringDown(values[i], 1));
            itemData.setRate(rate);

            // Decides whether the value is shown as a percentage: indexes 1, 2, 3, 4 and 6 are,
            // indexes 0, 5, 7 and 8 are not.
            switch (i) {
                case 0:
                    itemData.setPercent(false);
                    break;// bmi
                case 1:
                    itemData.setPercent(true);
                    break;// 脂肪率
                case 2:
                    itemData.setPercent(true);
                    break;// 肌肉
                case 3:
                    itemData.setPercent(true);
                    break;// 水分
                case 4:
                    itemData.setPercent(true);
                    break;// 蛋白质
                case 5:
                    itemData.setPercent(false);
                    break;// 内脏
                case 6:
                    itemData.setPercent(true);
                    break;// 骨量
                case 7:
                    itemData.setPercent(false);
                    break;// 基础代谢
                case 8:
                    itemData.setPercent(false);
                    break;// 身体年龄
            }
            itemList.add(itemData);
        }
        // Safe to recycle here because the resource ids were already copied into each item.
        normalResArray.recycle();
        passedResArray.recycle();
        setupAdapter();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        measureEntranceView();
        getGridResData();
        bindItemClick();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) measureHeight(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasureSize(widthMeasureSpec), measureHeight(false));
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid position equals the index into values, so the detail screen receives which
            // measurement was tapped.
            BodyCompositionActivity.startActivity(getContext(), position);
        }
    };
}
