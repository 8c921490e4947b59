/*
 * Binds one weight record into a history row. It converts the stored weight into the current
 * user's unit, shows the unit name and the formatted time, and picks a morning, afternoon or night
 * icon from the record's hour. The views are looked up once in the constructor and reused on every
 * bind.
 */
package com.dormetia.odm.kissfit.ui.history;

import android.view.View;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.CalcUtils;
import com.dormetia.odm.kissfit.common.DateUtils;
import com.dormetia.odm.kissfit.common.EnumDateFormatter;
import com.dormetia.odm.kissfit.common.EnumWeightUnit;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.ReportListItemBean;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.basic.BaseViewHolder;
import com.dormetia.odm.kissfit.ui.widget.widget.FenvatiaDraweeView;

import java.util.Calendar;

/***************************
 * Weight 行
 */
public class HistoryWeightHolder extends BaseViewHolder<ReportListItemBean> {

    protected FenvatiaDraweeView  iconView;           // 图标
    protected TextView          timeView;           // 时间
    protected TextView          weightView;         // 体重
    protected TextView          weightValueView;    // 体重值
    protected TextView          unitView;           // 单位

    public HistoryWeightHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View view) {
        iconView        = (FenvatiaDraweeView) view.findViewById(R.id.history_icon);
        timeView        = (TextView)view.findViewById(R.id.history_time);
        weightView      = (TextView)view.findViewById(R.id.history_weight_iv);
        weightValueView = (TextView)view.findViewById(R.id.history_weight_value_iv);
        unitView        = (TextView)view.findViewById(R.id.history_weight_unit_iv);

    }

    @Override
    public void refreshItem(ReportListItemBean bean) {
        // The current user is fetched on each bind, so a unit change shows up the next time rows
        // are bound; a current user must exist here.
        UserBase user = UserManager.getInstance().getCurrentUser();
        Calendar calendar = Calendar.getInstance();
        // The bean's date is read as epoch milliseconds in the default time zone, and the time
        // text and the icon both come from this calendar.
        calendar.setTimeInMillis(bean.getDate());

        // The value and the label use the same unit lookup, so the number and its unit name always
        // agree.
        weightValueView.setText(""+CalcUtils.showWeightByUnitFloat(EnumWeightUnit.get(user.getUnit()), bean.getWeight(), 1));
        unitView.setText(EnumWeightUnit.get(user.getUnit()).getName());
        timeView.setText(DateUtils.dataToString(calendar.getTime(), EnumDateFormatter.DATE_TIME_HOUR_SHORT_STR.getFormatter()));
        // 设置 icon
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // Minutes from Calendar are always 0–59, so only the hour decides: 0–11 gives morning,
        // 12–17 afternoon and 18–23 night. For example, 17:45 has hour 17 and shows the afternoon
        // icon.
        if (hour >= 0 && min >=0 && hour <= 11 && min <= 59) {
            iconView.displayImage(R.drawable.ic_report_morning);
        } else if(hour >= 12 && min >=0 && hour <= 17 && min <= 59) {
            iconView.displayImage(R.drawable.ic_report_afternoon);
        } else if(hour >= 18 && min >=0 && hour <= 23 && min <= 59){
            iconView.displayImage(R.drawable.ic_report_night);
        }

    }
}
