/*
 * Shows a list of users, each with an icon, a name, a relation label and a delete button. Each
 * delete tap is forwarded to an OnRightClickListener with the row position. Every row is inflated
 * anew, and its children are looked up through viewHolderGet.
 */
package com.dormetia.odm.kissfit.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.CommonUtil;
import com.dormetia.odm.kissfit.logic.bean.UserSummaryBean;

import java.util.List;

public class DelUserAdapter extends BaseAdapter {

    private List<UserSummaryBean> users = null;
    private Context context = null;
    private DelUserAdapter.OnRightClickListener rightClickListener = null;

    public DelUserAdapter(Context context, List<UserSummaryBean> users) {
        this.context = context;
        this.users = users;
    }

    /**
     * Caches child views in a SparseArray kept as the view's tag. The first lookup of an id calls
     * findViewById and stores the result, and later lookups return the cached child. A tag of any
     * other type makes the cast fail.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T viewHolderGet(View view, int id) {
        SparseArray<View> map = (SparseArray<View>) view.getTag();
        if (map == null) {
            map = new SparseArray<>();
            view.setTag(map);
        }
        View childView = map.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            map.put(id, childView);
        }
        return (T) childView;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    /**
     * Every row returns a null item and id 0, so callers can identify rows only by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_deluser, null);
        ImageView iconIv = viewHolderGet(view, R.id.iconIv);
        TextView nameTv = viewHolderGet(view, R.id.nameTv);
        TextView remarksTv = viewHolderGet(view, R.id.remarksTv);
        TextView delTv = viewHolderGet(view, R.id.delTv);


        nameTv.setText(users.get(position).getRealName());

        String relevance = users.get(position).getRelevanceName();
        // An empty relation falls back to 88 before conversion, and a non-numeric one makes
        // Integer.valueOf throw NumberFormatException. The description is shown in parentheses.
        remarksTv.setText("(" + CommonUtil.shortToRelationDesc(Integer.valueOf(TextUtils.isEmpty(relevance)?"88":relevance), context) + ")");

        delTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a listener set after the rows are built
                // still receives taps.
                if(null != rightClickListener){
                    rightClickListener.onRightClick(v,position);
                }
            }
        });

        // Only sex "1" gets the man icon; any other value, null included, gets the woman icon.
        if("1".equals(users.get(position).getSex())){
            iconIv.setImageResource(R.drawable.deluser_man_icon);
        }else {
            iconIv.setImageResource(R.drawable.deluser_woman_icon);
        }

        return view;
    }
    public void setRightClickListener(OnRightClickListener onRightClickListener){
        this.rightClickListener = onRightClickListener;
    }
    public interface OnRightClickListener{
        void onRightClick(View button, int position);
    }

}
