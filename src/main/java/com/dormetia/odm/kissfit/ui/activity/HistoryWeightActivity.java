/*
 * Lists weight history records in a RecyclerView whose adapter comes from WeightHistoryPresenter
 * through setAdapter. A long press on a row opens a confirmation dialog that carries the row's
 * adapter position. Confirming hands that position back to the presenter's deleteItem.
 */
package com.dormetia.odm.kissfit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BasicActivity;
import com.dormetia.odm.kissfit.ui.main.recycler.listener.OnRecyclerItemClickListener;
import com.dormetia.odm.kissfit.ui.view.WeightHistoryView;
import com.dormetia.odm.kissfit.ui.history.HistoryAdapter;
import com.dormetia.odm.kissfit.ui.main.WeightHistoryPresenter;
import com.dormetia.odm.kissfit.ui.widget.widget.TopNavigation;
import com.dormetia.odm.kissfit.ui.widget.widget.dialog.NormalDialog;

public class HistoryWeightActivity extends BasicActivity implements WeightHistoryView {
  private TopNavigation topNavigation = null;
  private RecyclerView recyclerView;
  private NormalDialog deleteDialog = null;

  public static void goActivity(Context context) {
    Intent intent = new Intent(context, HistoryWeightActivity.class);
    context.startActivity(intent);
  }

  @Override
  public int getRootViewId() {
    return R.layout.activity_history_weight;
  }

  @Override
  public void setupViews() {
    topNavigation = getTopNavigation();
    topNavigation.onTitleShowMode(1);
    topNavigation.setBackground(getResources().getColor(R.color.main_bg_color));
    topNavigation.onShowBackWord(getString(R.string.ym_history));
    recyclerView = (RecyclerView) findViewById(R.id.history_recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.addItemDecoration(new HistoryAdapter.HistoryDividerDecoration());
    // Change animations get zero duration, either on the existing animator or on a new
    // DefaultItemAnimator when none is set, so an updated row redraws in place without a
    // crossfade.
    if (recyclerView.getItemAnimator() != null) {
      recyclerView.getItemAnimator().setChangeDuration(0);
    } else {
      RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
      itemAnimator.setChangeDuration(0);
      recyclerView.setItemAnimator(itemAnimator);
    }

    deleteDialog = new NormalDialog(this);
    deleteDialog.setOnBtnClickResultListener(deleteListener);

    recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener() {
      @Override
      public void onItemLongClick(RecyclerView.ViewHolder vh) {
        super.onItemLongClick(vh);

        // 类型为 1 的条目不弹出删除框
        if (vh.getItemViewType() != 1) {
          deleteDialog.setTopText(HistoryWeightActivity.this.getString(R.string.hint));
          deleteDialog.setIvShowing(false);
          deleteDialog.setTv(HistoryWeightActivity.this.getString(R.string.delete_record));
          // The position travels with the dialog and comes back as obj in onNotarize, so the
          // delete targets the row that was pressed.
          deleteDialog.setReturnObj(vh.getAdapterPosition());
          deleteDialog.show();
        }
      }
    });
  }

  /**
   * setupPresenter: 绑定presenter
   *
   * @return BasePresenter model + view 的管理类
   */
  @Override
  public BasePresenter setupPresenter() {
    // The presenter is not kept in a field; the delete callback gets it back through
    // getPresenter() and casts it.
    return new WeightHistoryPresenter(this);
  }

  /**
   * setAdapter: 设置显示列表的Adapter
   *
   * @param adapter
   */
  @Override
  public void setAdapter(RecyclerView.Adapter adapter) {
    recyclerView.setAdapter(adapter);
  }

  /**
   * 删除弹窗回调函数
   */
  private NormalDialog.OnNotarizeListener deleteListener = new NormalDialog.OnNotarizeListener() {
    @Override
    public void onNotarize(boolean btn, Object obj) {
      // Only the confirm button with a stored position deletes. obj is the Integer set by
      // setReturnObj; for example 3 deletes the item at adapter position 3.
      if (btn && obj != null) {
        ((WeightHistoryPresenter) getPresenter()).deleteItem((Integer) obj);
      }
    }
  };
}
