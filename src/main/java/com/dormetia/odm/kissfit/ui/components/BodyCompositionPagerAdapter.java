/*
 * Pages body-composition cards in a ViewPager, one card for each entry of the title array. Every
 * page view is inflated up front and kept for the adapter's life. A BodyCompositionHolder is made
 * and bound each time a page is instantiated and dropped when the page is destroyed. Live holders
 * are kept by position so that startProgressAnim can reach the page on screen.
 */
package com.dormetia.odm.kissfit.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightChart;
import com.dormetia.odm.kissfit.logic.standard.WeightStandardHelper;
import com.dormetia.odm.kissfit.ui.composition.BodyCompositionHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BodyCompositionPagerAdapter extends PagerAdapter {

    private static final String TAG = "TrueLies"+BodyCompositionPagerAdapter.class.getName();

    private Context context = null;
    private ArrayList<View> views = null;
    private Map<String,BodyCompositionHolder> itemHolders = null;
    private LayoutInflater inflater = null;
    private String[] titles = null;
    private String[] names = null;
    private TypedArray iconArray = null;

    private WeightChart weightChart = null;
    private UserBase userBase = null;
    private WeightStandardHelper compositionHelper = null;

    public BodyCompositionPagerAdapter(Context context, WeightChart weightChart,UserBase userBase) {
        super();
        this.weightChart = weightChart;
        this.userBase = userBase;
        this.context = context;
        itemHolders = new HashMap<>();
        this.inflater = LayoutInflater.from(context);
        // The icon and name arrays are read at the same position as titles, so each must be at
        // least as long as the title array.
        this.titles = context.getResources().getStringArray(R.array.mainDataTitleArray);
        this.iconArray = context.getResources().obtainTypedArray(R.array.mainDataResPassedArray);
        this.names = context.getResources().getStringArray(R.array.name_body_composition);
        compositionHelper = new WeightStandardHelper(context);

        views = new ArrayList<>();
        int size = titles.length;
        // The page count is fixed here at titles.length.
        for (int i = 0; i < size; i++) {
            View view = inflater.inflate(R.layout.layout_body_composition,null);
            views.add(view);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        itemHolders.remove(String.valueOf(position));
        // Detaching the cached view matters because instantiateItem adds that same view again, and
        // a view that still has a parent cannot be added.
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);

        // A fresh holder rebinds the reused view on each instantiation, so data is read again from
        // weightChart and userBase.
        BodyCompositionHolder holder = new BodyCompositionHolder();
        holder.initView(view, context);
        holder.initData(iconArray.getResourceId(position, 0), titles[position], names[position], position,weightChart, userBase,compositionHelper);

        // The key is the position as a string, so page 2 is stored under "2".
        itemHolders.put(String.valueOf(position),holder);

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public void startProgressAnim(int position) {
        BodyCompositionHolder holder = itemHolders.get(String.valueOf(position));
        // Does nothing for a page that is not currently instantiated.
        if(holder != null) holder.startProgressAnim();
    }
}
