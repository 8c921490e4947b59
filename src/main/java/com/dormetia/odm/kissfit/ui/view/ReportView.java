/*
 * Screen contract for the report charts. The presenter sets and reads the chart type, clears a
 * selection, fills the average and change texts and their units, and passes the chart data.
 */
package com.dormetia.odm.kissfit.ui.view;

import com.dormetia.odm.kissfit.logic.bean.ReportDataBean;
import com.dormetia.odm.kissfit.ui.basic.BaseView;

/**
 * 报告界面
 */
public interface ReportView extends BaseView {

    /**
     * @param reportType 1:体重图表 2:脂肪率图表
     */
    void setReportType(int reportType);

    int getReportType();

    void cancelItemSelect();

    void showInfoText(String averageWeight, String averageFat, String changeWeight, String changeFat);

    void showUnitText(String averageWeight, String averageFat, String changeWeight, String changeFat);

    void setReportData(ReportDataBean data);
}
