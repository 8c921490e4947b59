/*
 * Stacks a ReportBackgroundView under a horizontally scrolling RecyclerView of curve items inside
 * a FrameLayout. The constructors build nothing; children appear only once setData or
 * refreshReport runs. Each refresh discards all the children and rebuilds them, then either shows
 * the empty view or chooses the weight or fat series by reportType, sets the min and max labels,
 * and attaches a new CurveAdapter. Selections reported by the layout manager go to the adapter to
 * move the highlight, and a settled selection is also passed on to the external listener.
 */
package com.dormetia.odm.kissfit.ui.widget.view.report;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dormetia.odm.kissfit.common.CalcUtils;
import com.dormetia.odm.kissfit.common.EnumWeightUnit;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.ReportDataBean;
import com.dormetia.odm.kissfit.logic.bean.ReportValueBean;
import com.dormetia.odm.kissfit.logic.bean.UserBase;

import java.util.List;

/**
 * 自定义画图控件
 * 刻度线在底层
 * 使用一个Recyclerview画图
 *  可以滑动
 */
public class ReportDrawView extends FrameLayout {
    private ReportBackgroundView backgroundView; //背景
    private RecyclerView recyclerView; //画图
    private ItemSelectListener itemSelectListener; //中间位置选中回调
    private ReportDataBean data;
    private GalleryLayoutManager layoutManager;
    private CurveAdapter adapter;
    private NotDataView notDataView; //无数据界面

    private float minValue; //当前图上最小值
    private float maxValue; //当前图上最大值

    /**
     * A value of 1 selects the weight series in the user's unit; any other value selects the fat
     * percentage series.
     */
    private int reportType = 1;

    public ReportDrawView(Context context) {
        super(context);
    }

    public ReportDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every call creates a new background, recycler and layout manager. The background is added
     * first so that it draws beneath the curves.
     */
    private void initViews() {
        backgroundView = new ReportBackgroundView(getContext());
        ViewGroup.LayoutParams backgroundParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(backgroundView, backgroundParams);

        recyclerView = new RecyclerView(getContext());
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ViewGroup.LayoutParams recyclerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(recyclerView, recyclerParams);

        layoutManager = new GalleryLayoutManager(0);
        layoutManager.setOnItemSelectedListener(new GalleryLayoutManager.OnItemSelectedListener() {
            // While scrolling, only the highlight moves; the external listener is notified only
            // from onItemSelected.
            @Override
            public void onItemScrollSelected(RecyclerView recyclerView, View item, int position) {
                if(adapter != null) {
                    adapter.selectItem(item);
                }
            }

            @Override
            public void onItemSelected(RecyclerView recyclerView, View item, int position) {
                if(adapter != null) {
                    adapter.selectItem(item);
                    if (itemSelectListener != null) {
                        itemSelectListener.onItemSelected(recyclerView, item, position);
                    }
                }
            }

        });
    }

    public int getReportType() {
        return reportType;
    }

    public void refreshReport(int reportType) {
        this.reportType = reportType;
        // Both branches rebuild the views; an earlier build is cleared first, and that clearing
        // also removes any empty view.
        if(recyclerView != null) {
            removeAllView();
            initViews();
        } else {
            initViews();
        }
        if(data == null) {
            showNotData();
        } else {
            List<ReportValueBean> values;
            // The user is needed only to convert weight into the chosen unit; the fat branch does
            // not use it.
            UserBase user = UserManager.getInstance().getCurrentUser();
            if (reportType == 1) {
                values = data.getWeightData();
                maxValue = data.getMaxWeightValue();
                minValue = data.getMinWeihtValue();
                // The weight labels are shown converted to the user's unit with one decimal place,
                // and the fat labels use one decimal place plus a percent sign.
                backgroundView.setMaxText(CalcUtils.showWeightByUnitFloat(EnumWeightUnit.get(user.getUnit()), maxValue, 1) + "");
                backgroundView.setMinText(CalcUtils.showWeightByUnitFloat(EnumWeightUnit.get(user.getUnit()), minValue, 1) + "");
            } else {
                values = data.getFatData();
                maxValue = data.getMaxFatValue();
                minValue = data.getMinFatValue();
                backgroundView.setMaxText(CalcUtils.toFloat(maxValue, 1) + "%");
                backgroundView.setMinText(CalcUtils.toFloat(minValue, 1) + "%");
            }

            adapter = new CurveAdapter(values, getContext());
            recyclerView.setAdapter(adapter);
            // attach only once to a RecyclerView
            if(layoutManager.recyclerView == null) {
                // The gallery starts at the last index; for example, seven values start it at
                // position 6.
                layoutManager.attach(recyclerView, adapter.getItemCount()-1);
            }
        }
    }

    public void removeAllView() {
        removeAllViews();
    }

    public void setData(ReportDataBean data) {
        this.data = data;
        // Storing the data always triggers a full rebuild with the current report type.
        refreshReport(reportType);
    }

    public void setOnItemSelectListener(ItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    public void showNotData() {
        if(notDataView != null) {
            // Any earlier empty view is removed before a new one is added on top of the other
            // children.
            removeView(notDataView);
        }
        notDataView = new NotDataView(getContext());
        addView(notDataView);
    }


    public interface ItemSelectListener {
        public void onItemSelected(RecyclerView recyclerView, View item, int position);
    }
}
