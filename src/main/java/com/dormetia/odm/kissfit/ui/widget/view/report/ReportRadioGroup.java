/*
 * Shows a two-tab toggle that reports the chosen type as 1 or 2. A click on the other tab stores
 * the new type, restyles both tabs, logs an analytics click and posts an EventBus TypeEvent
 * carrying the type. A click on the tab that is already selected does nothing. updateTabs also
 * runs in the constructor, so the default type 1 is styled and logged once at construction.
 */
package com.dormetia.odm.kissfit.ui.widget.view.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.EventMessages;
import com.dormetia.odm.kissfit.common.UmengReporter;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义单选容器
 */
public class ReportRadioGroup extends RelativeLayout implements View.OnClickListener {
    private TextView weekTab;
    private TextView monthTab;

    private int selectedType = 1; //1:周  2:月

    /**
     * This holds a color resource id, not a color; each use resolves it through getColor.
     */
    private int selectedTextColor = R.color.weight_report_tab_color;

    /**
     * This is the only constructor, so the view can be created only with attributes, as when it is
     * inflated from a layout.
     */
    public ReportRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
        updateTabs();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_report_radiogroup, this, true);

        weekTab = (TextView)findViewById(R.id.week_tv);
        monthTab = (TextView)findViewById(R.id.month_tv);
        weekTab.setOnClickListener(this);
        monthTab.setOnClickListener(this);
    }

    /**
     * Both tabs are first reset to a transparent background and white text, and then only the
     * selected tab is styled; a type other than 1 or 2 would leave both tabs plain.
     */
    private void updateTabs() {
        weekTab.setBackgroundColor(0);
        monthTab.setBackgroundColor(0);
        weekTab.setTextColor(0xffffffff);
        monthTab.setTextColor(0xffffffff);

        if(selectedType == 1) {
            weekTab.setBackgroundResource(R.drawable.shape_report_type_leftradio_bg);
            weekTab.setTextColor(getResources().getColor(selectedTextColor));
        } else if(selectedType == 2){
            monthTab.setBackgroundResource(R.drawable.shape_report_type_rightradio_bg);
            monthTab.setTextColor(getResources().getColor(selectedTextColor));
        }

        // The analytics key is chosen by type and sent on every call, including the one made in
        // the constructor.
        if(selectedType == 1){
            UmengReporter.umengClickReport(MainApplication.mContext, "c_home_briefreport_weight");
        }else if(selectedType == 2){
            UmengReporter.umengClickReport(MainApplication.mContext, "c_home_briefreport_fat");
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two tabs register this listener, so in practice type ends up as either 1 or 2.
        int type = 0;
        switch (view.getId()) {
            case R.id.week_tv:
                type = 1;
                break;
            case R.id.month_tv:
                type = 2;
                break;
            default:
                break;
        }

        // Restyling and the event are skipped when the tab that was clicked is already selected.
        if(type != selectedType) {
            selectedType = type;
            updateTabs();
            EventBus.getDefault().post(new EventMessages.TypeEvent(selectedType));
        }
    }
}
