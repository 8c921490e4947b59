package com.dormetia.odm.kissfit.ui.widget.view.report;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dormetia.odm.kissfit.logic.bean.ReportValueBean;

import java.util.ArrayList;
import java.util.List;

public class CurveAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * Replaced by the constructor argument, which must not be null because getItemCount reads its
     * size.
     */
    private List<ReportValueBean> items = new ArrayList<ReportValueBean>();
    private Context context;

    private CurveItemView selectedView; //当前图中的点
    private int selectedPosition = RecyclerView.NO_POSITION;

    public CurveAdapter(List<ReportValueBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only creates CurveItemView.
        CurveItemView view = (CurveItemView) holder.itemView;
        view.refresh(items.get(position));
        // A recycled view takes the selection of the item it now shows.
        view.setSelect(position == selectedPosition);
        if (position == selectedPosition) {
            selectedView = view;
        } else if (view == selectedView) {
            selectedView = null;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CurveItemView view = new CurveItemView(context);
        ItemViewHolder holder = new ItemViewHolder(view);

        return holder;
    }

    /**
     * Tracks selection by the item's position; selectedView is the view that shows it now. Only one
     * view is highlighted at a time, and reselecting the same view does nothing.
     */
    public void selectItem(View item) {
        CurveItemView view = (CurveItemView)item;
        selectedPosition = ((RecyclerView.LayoutParams) item.getLayoutParams()).getViewLayoutPosition();
        if(selectedView == null || selectedView != view){
            view.setSelect(true);
            if(selectedView != null) {
                selectedView.setSelect(false);
            }
            selectedView = view;
        }
    }
}
