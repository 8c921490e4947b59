/*
 * Shows a report chart and four summary cells (average weight, average fat, weight change, fat
 * change), acting as the view for the ReportPresenter it creates. The presenter pushes text,
 * units, chart data and report type in through the show and set methods. Setting the report type
 * also registers this tab as the chart's item-select listener. Each chart selection is forwarded
 * to the presenter 100 ms later on the shared activity handler, and cancelItemSelect removes that
 * pending forward and detaches the listener.
 */
package com.dormetia.odm.kissfit.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.logic.bean.ReportDataBean;
import com.dormetia.odm.kissfit.ui.basic.ActivityHandlerManager;
import com.dormetia.odm.kissfit.ui.basic.BaseFragment;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.main.ReportPresenter;
import com.dormetia.odm.kissfit.ui.view.ReportView;
import com.dormetia.odm.kissfit.ui.widget.view.report.ReportDrawView;
import com.dormetia.odm.kissfit.ui.widget.view.report.ReportInfoView;
import com.dormetia.odm.kissfit.ui.widget.view.report.ReportRadioGroup;

public class DataTab extends BaseFragment implements ReportView, ReportDrawView.ItemSelectListener {


    protected ReportRadioGroup radioGroup;
    protected ReportDrawView reportView;
    protected ReportInfoView averageWeightView;
    protected ReportInfoView averageFatView;
    protected ReportInfoView changeWeightView;
    protected ReportInfoView changeFatView;

    /**
     * Holds only the most recently posted selection task, so cancelItemSelect can remove it; each
     * new selection replaces the reference.
     */
    private Runnable selectRunnable;

    @Override
    public void cancelItemSelect() {
        // With no selection posted yet, nothing is removed and the chart keeps this tab as its
        // listener.
        if(selectRunnable != null){
            ActivityHandlerManager.getInstance().getHandler().removeCallbacks(selectRunnable);
            reportView.setOnItemSelectListener(null);
        }
    }

    @Override
    public int getReportType() {
        // Returns -1 until setupViews has looked up the chart.
        return reportView == null ? -1 : reportView.getReportType();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached on the fragment, so a recreated view reuses the same tree
        // and the ids looked up in setupViews stay valid.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_report, null);
        }
        return contentView;
    }

    @Override
    public BasePresenter setupPresenter() {
        return new ReportPresenter(this);
    }

    @Override
    public void setupViews() {
        radioGroup = (ReportRadioGroup) contentView.findViewById(R.id.reportRadioGroup);
        reportView = (ReportDrawView) contentView.findViewById(R.id.reportView);
        averageWeightView = (ReportInfoView) contentView.findViewById(R.id.average_weight_view);
        averageFatView = (ReportInfoView) contentView.findViewById(R.id.average_fat_view);
        changeWeightView = (ReportInfoView) contentView.findViewById(R.id.change_weight_view);
        changeFatView = (ReportInfoView) contentView.findViewById(R.id.change_fat_view);
        averageWeightView.setName(getString(R.string.ym_brief_avg_weight));
        averageFatView.setName(getString(R.string.ym_brief_avg_fat));
        changeWeightView.setName(getString(R.string.ym_brief_change_weight));
        changeFatView.setName(getString(R.string.ym_brief_change_fat));
    }

    @Override
    public void onResumeLoad() {

    }

    /**
     * Arguments map in order to average weight, average fat, weight change and fat change;
     * showUnitText uses the same order.
     */
    @Override
    public void showInfoText(String aw, String af, String cw, String cf) {
        averageWeightView.setValue(aw);
        averageFatView.setValue(af);
        changeWeightView.setValue(cw);
        changeFatView.setValue(cf);
    }

    @Override
    public void showUnitText(String aw, String af, String cw, String cf) {
        averageWeightView.setUnit(aw);
        averageFatView.setUnit(af);
        changeWeightView.setUnit(cw);
        changeFatView.setUnit(cf);
    }

    @Override
    public void setReportData(ReportDataBean data) {
        reportView.setData(data);
    }

    /**
     * The chart reports selections only after this has run, so no item selection reaches the
     * presenter before the first report type is set.
     */
    @Override
    public void setReportType(int reportType) {
        reportView.refreshReport(reportType);
        reportView.setOnItemSelectListener(this);
    }

    @Override
    public void onItemSelected(RecyclerView parent, View view, final int position) {
        if(getPresenter() != null){
            // The cast holds because setupPresenter always returns a ReportPresenter.
            final ReportPresenter presenter = (ReportPresenter) getPresenter();
            selectRunnable = new Runnable() {
                @Override
                public void run() {
                    presenter.onSelectItem(position);
                }
            };
            // The 100 ms delay lets cancelItemSelect withdraw the forward before the presenter
            // acts on it.
            ActivityHandlerManager.getInstance().getHandler().postDelayed(selectRunnable, 100);
        }
    }
}
