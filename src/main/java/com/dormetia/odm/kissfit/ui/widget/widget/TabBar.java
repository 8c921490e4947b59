/*
 * Highlights the bottom-bar tab that matches the type of the fragment being shown. Child views are
 * looked up once inflation finishes. Each showLayoutIcon call first sets all three tabs to their
 * normal icon and default colour, then marks at most one as passed with the main colour, so only
 * the current tab stays highlighted. showLayoutIcon uses the views found by bindViews, so it must
 * be called only after onFinishInflate.
 */
package com.dormetia.odm.kissfit.ui.widget.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ui.basic.BaseFragment;
import com.dormetia.odm.kissfit.ui.fragment.DataTab;
import com.dormetia.odm.kissfit.ui.fragment.HomeTab;
import com.dormetia.odm.kissfit.ui.fragment.MeTab;

public class TabBar extends LinearLayout {
    private ImageView homeIcon = null;
    private TextView homeText = null;
    private ImageView dataIcon = null;
    private TextView dataText = null;
    private ImageView meIcon = null;
    private TextView meText = null;
    /**
     * Kept from the constructor for reading colours from resources.
     */
    private Context context = null;

    public TabBar(@NonNull Context context) {
        // Chains to the three-argument constructor with no attributes and default style 0.
        this(context, null);
    }

    public TabBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void bindViews() {
        // Each id must belong to a child of this layout. A missing one leaves its field null, and
        // the next reset then throws a NullPointerException.
        homeIcon = (ImageView) findViewById(R.id.id_home_iv);
        homeText = (TextView) findViewById(R.id.id_home_tv);
        dataIcon = (ImageView) findViewById(R.id.id_data_iv);
        dataText = (TextView) findViewById(R.id.id_data_tv);
        meIcon = (ImageView) findViewById(R.id.id_me_iv);
        meText = (TextView) findViewById(R.id.id_me_tv);
    }

    private void resetTabColors() {
        homeIcon.setImageResource(R.drawable.ym_home_normal);
        homeText.setTextColor(context.getResources().getColor(R.color.tab_default_color));
        dataIcon.setImageResource(R.drawable.ym_data_normal);
        dataText.setTextColor(context.getResources().getColor(R.color.tab_default_color));
        meIcon.setImageResource(R.drawable.ym_me_normal);
        meText.setTextColor(context.getResources().getColor(R.color.tab_default_color));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation finishes, so a lookup in the constructor would find
        // none of them.
        bindViews();
    }

    public void showLayoutIcon(BaseFragment fragment) {
        // Resetting first returns the previously highlighted tab to normal.
        resetTabColors();
        // A fragment of none of these three types leaves every tab in its normal state.
        if (fragment instanceof HomeTab) {
            homeIcon.setImageResource(R.drawable.ym_home_passed);
            homeText.setTextColor(context.getResources().getColor(R.color.ym_main_color_bg));
        } else if (fragment instanceof DataTab) {
            dataIcon.setImageResource(R.drawable.ym_data_passed);
            dataText.setTextColor(context.getResources().getColor(R.color.ym_main_color_bg));
        } else if (fragment instanceof MeTab) {
            meIcon.setImageResource(R.drawable.ym_me_passed);
            meText.setTextColor(context.getResources().getColor(R.color.ym_main_color_bg));
        }
    }
}
