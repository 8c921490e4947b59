/*
 * Inflates an info layout into itself and keeps its name, value and unit text views, found by id,
 * so callers can set their text. Every constructor runs initViews, so the setters can be used as
 * soon as the view exists.
 */
package com.dormetia.odm.kissfit.ui.widget.view.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;

public class ReportInfoView extends RelativeLayout {
    private TextView nameText;
    private TextView valueText;
    private TextView unitText;

    public ReportInfoView(Context context) {
        super(context);

        initViews();
    }

    public ReportInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public ReportInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_report_info, this);

        valueText = (TextView)findViewById(R.id.report_info_value_tv);
        unitText = (TextView)findViewById(R.id.report_info_unit_tv);
        nameText = (TextView)findViewById(R.id.report_info_name_tv);
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setUnit(String unit) {
        unitText.setText(unit);
    }

    public void setValue(String value) {
        valueText.setText(value);
        // Asks for layout again so that a value of a different length is re-measured and the views
        // placed relative to it can move, then posts a redraw.
        valueText.requestLayout();
        valueText.postInvalidate();
    }
}
