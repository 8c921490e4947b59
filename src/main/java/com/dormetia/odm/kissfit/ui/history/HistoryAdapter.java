/*
 * Shows the report history list, where each ReportListItemBean reports type 1 for a title row or
 * type 2 for a weight row. onCreateViewHolder builds the matching holder, and binding passes the
 * bean at the position to refreshItem. The adapter keeps the caller's list and reads it on every
 * call. The nested decoration chooses each divider's width by looking at the current and next item
 * types through the adapter. Lines under titles, under the last item and before a title run full
 * width, while lines between two weight rows are inset on both sides.
 */
package com.dormetia.odm.kissfit.ui.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.util.SystemUtil;
import com.dormetia.odm.kissfit.logic.bean.ReportListItemBean;
import com.dormetia.odm.kissfit.ui.basic.BaseViewHolder;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<BaseViewHolder>{

    private Context context;

    private LayoutInflater inflater;
    private List<ReportListItemBean> records;

    /**
     * Stores the caller's list itself and creates the inflater once for all later rows.
     */
    public HistoryAdapter(Context context, List<ReportListItemBean> records) {
        this.context = context;
        this.records = records;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        return records.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.refreshItem(records.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only types 1 and 2 produce a holder; any other type returns null.
        if (viewType == 1) {
            return new HistoryTitleHolder(inflater.inflate(R.layout.item_history_title, parent, false));
        } else if (viewType == 2) {
            return new HistoryWeightHolder(inflater.inflate(R.layout.item_history_weight, parent, false));
        }
        return null;
    }

    /**
     * Draws one-pixel outlined dividers whose width depends on where a row sits between titles.
     */
    public static class HistoryDividerDecoration extends RecyclerView.ItemDecoration{

        private int lineHeight = 1;
        private int lineColor = MainApplication.mContext.getResources().getColor(R.color.main_divide_deep_line);

        /**
         * A 15dp inset is converted to pixels by SystemUtil.dipTopx once, when the decoration is
         * built, and applied to both ends of the inner dividers.
         */
        private int sideMargin = SystemUtil.dipTopx(15.0F);

        private Paint paint;

        public HistoryDividerDecoration() {
            initPaint();
        }

        private void initPaint() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(lineColor);

            paint.setStyle(Paint.Style.STROKE); // 空心矩形
        }

        private void drawDividers(Canvas c, RecyclerView parent) {
            if(null == paint) return;

            final int left = parent.getPaddingLeft(); //主要取决于left / right
            final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount(); //显示的item
            int itemCount = 0;
            // Fewer than two visible children means nothing is drawn, not even the closing line
            // under the last item.
            if (childCount > 1) {
                itemCount = parent.getAdapter().getItemCount(); //列表总数
            } else {
                return;
            }
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);

                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + lineHeight;

                int position = parent.getChildAdapterPosition(child);
                // A child holding the last adapter item gets a full-width line, and the loop stops
                // there. For example, with itemCount 10, position 9 ends the loop. This check runs
                // before reading position + 1, so the later lookup never passes the end of the
                // list.
                if (position >= itemCount -1) {
                    AppLogger.debug("action11", "bottom " + bottom);
                    c.drawRect(left, top, right, bottom, paint);
                    break;
                }
                // -1 is RecyclerView's no-position value, for a child that is detached or being
                // removed; that child gets no line.
                if (position == -1) {
                    continue;
                }
                int viewType = parent.getAdapter().getItemViewType(position);
                int nextViewType = parent.getAdapter().getItemViewType(position + 1);
                // Worked cases: a title row gets a full-width line, and a weight row followed by a
                // title also gets a full-width line. A weight row followed by another weight row
                // gets an inset line; with left 0, right 1080 and sideMargin 30, it runs from 30
                // to 1050.
                if (viewType == 1) {
                    c.drawRect(left, top, right, bottom, paint);
                } else {
                    if (nextViewType == 1) {
                        c.drawRect(left, top, right, bottom, paint);
                    } else {
                        c.drawRect(left + sideMargin, top, right - sideMargin, bottom, paint);
                    }
                }
            }
        }
        /**
         * Dividers are drawn over the children, after the rows have been painted.
         */
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

            drawDividers(c, parent);
        }
    }
}
