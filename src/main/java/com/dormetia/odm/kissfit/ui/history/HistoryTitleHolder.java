/*
 * Title row holder that finds its TextView once in the constructor and, on each bind, shows the
 * bean's title text unchanged.
 */
package com.dormetia.odm.kissfit.ui.history;

import android.view.View;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.logic.bean.ReportListItemBean;
import com.dormetia.odm.kissfit.ui.basic.BaseViewHolder;

/*************************************
 * Title行
 */
public class HistoryTitleHolder extends BaseViewHolder<ReportListItemBean> {

    private TextView titleView;

    public HistoryTitleHolder(View itemView) {
        super(itemView);
        titleView = (TextView)itemView.findViewById(R.id.history_title_tv);
    }

    @Override
    public void refreshItem(ReportListItemBean bean) {
        // Because the text is reset on every bind, recycled rows never show a stale title.
        titleView.setText(bean.getTitle());
    }
}
