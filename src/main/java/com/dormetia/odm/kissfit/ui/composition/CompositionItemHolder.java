/*
 * Binds one composition item row and fills it from a CompositionItemData in a single init call.
 */
package com.dormetia.odm.kissfit.ui.composition;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;

public class CompositionItemHolder {

    private ImageView   icon            = null;
    private TextView    titleView       = null;
    private TextView    proportionView  = null;
    public void init(final Context context, View rootView, CompositionItemData data, boolean isDecimal){
        icon = (ImageView) rootView.findViewById(R.id.id_item_iv);
        titleView = (TextView) rootView.findViewById(R.id.id_item_title_tv);
        proportionView = (TextView) rootView.findViewById(R.id.id_item_proportion_tv);

        // Only a positive rate counts as a reading; otherwise the normal icon and the annotation
        // string are shown.
        if (data.getRate() > 0){
            icon.setImageResource(data.getPassedRes());
            // Percent rates keep their decimals and get a % suffix.
            if (data.isPercent()){
                proportionView.setText(String.valueOf(data.getRate()) + "%");
            }else{
                // Other rates show decimals only when isDecimal is set; otherwise the cast
                // truncates, e.g. 72.8 shows as 72.
                if (isDecimal){
                    proportionView.setText(String.valueOf(data.getRate()));
                }else{
                    int f = (int) data.getRate();
                    proportionView.setText(String.valueOf(f));
                }
            }
        }else{
            icon.setImageResource(data.getNormalRes());
            proportionView.setText(context.getString(R.string.annotation));
        }
        titleView.setText(data.getTitle());
    }
}
