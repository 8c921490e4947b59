/*
 * Feeds a RecyclerView from a list of SelectableUserBean, where each bean chooses its own row kind
 * through getViewType: 1 gives a member row, 2 gives the add button row. onCreateViewHolder builds
 * the matching holder, and onBindViewHolder hands the bean at that position to the holder's
 * refreshItem. The adapter keeps the caller's list and reads it on every call, so that list's size
 * and order decide the rows. The nested decoration draws a one-pixel line under the visible rows,
 * spanning the list's inner width.
 */
package com.dormetia.odm.kissfit.ui.family;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.logic.bean.SelectableUserBean;
import com.dormetia.odm.kissfit.ui.basic.BaseViewHolder;

import java.util.List;

public class FamilyMemberAdapter extends RecyclerView.Adapter<BaseViewHolder>{

    private Context context;

    private LayoutInflater inflater;
    private List<SelectableUserBean> members;
    /**
     * Keeps the given list rather than a copy, and builds the inflater once from the context so
     * every later row inflation reuses it.
     */
    public FamilyMemberAdapter(Context context, List<SelectableUserBean> members) {
        this.context = context;
        this.members = members;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }


    /**
     * The bean decides the type, and onCreateViewHolder only builds holders for 1 and 2; any other
     * value there returns null, so beans must report 1 or 2.
     */
    @Override
    public int getItemViewType(int position) {
        return members.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.refreshItem(members.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself, while the parent
        // still supplies layout params for the row's size.
        if (viewType == 1) {
            return new FamilyMemberHolder(inflater.inflate(R.layout.item_family_member, parent, false));
        } else if (viewType == 2) {
            return new AddMemberHolder(inflater.inflate(R.layout.item_family_member_add_btn, parent, false));
        }
        return null;
    }

    /**
     * Draws a filled divider under each visible child, from the list's left padding to its width
     * minus the right padding.
     */
    public static class FamilyDividerDecoration extends RecyclerView.ItemDecoration{

        private int lineHeight = 1;
        /**
         * The colour is read from the application context's resources once per decoration
         * instance, when the field is initialised.
         */
        private int lineColor = MainApplication.mContext.getResources().getColor(R.color.main_divide_deep_line);

        private Paint paint;

        public FamilyDividerDecoration() {
            initPaint();
        }

        private void initPaint() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(lineColor);

            paint.setStyle(Paint.Style.FILL);
        }

        private void drawDividers(Canvas c, RecyclerView parent) {
            if(null == paint) return;

            final int left = parent.getPaddingLeft(); //主要取决于left / right
            final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount(); //显示的item

            // With zero or one visible child the method returns, so a single row gets no line at
            // all.
            if (childCount > 1) {
                final int itemCount = parent.getAdapter().getItemCount(); //列表总数
            } else {
                return;
            }

            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The line starts just below the child's bottom margin. For example, a child
                // ending at y=200 with a margin of 0 gets a rect from 200 to 201.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + lineHeight;
                int position = parent.getChildAdapterPosition(child);
                int viewType = parent.getChildViewHolder(child).getItemViewType();
                if (viewType == 1) {
                    c.drawRect(left, top, right, bottom, paint);
                } else {
                    c.drawRect(left, top, right, bottom, paint);
                }
            }
        }
        /**
         * onDrawOver runs after the children are drawn, so the dividers are painted on top of the
         * rows.
         */
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            drawDividers(c, parent);
        }
    }
}
