/*
 * Screen that pages through body composition metrics for the current user, taking its data from
 * one WeightChart record. It keeps a ViewPager and a horizontal tab strip in step: paging moves
 * and scrolls the strip and starts that page's progress animation, while a tap in the strip turns
 * the pager. Callers enter through startActivity with a page index, which arrives as the pos extra
 * and selects the opening page.
 */
package com.dormetia.odm.kissfit.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.DateUtils;
import com.dormetia.odm.kissfit.common.UmengReporter;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.data.ScaleBindQuery;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightChart;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BasicActivity;
import com.dormetia.odm.kissfit.ui.components.BodyCompositionPagerAdapter;
import com.dormetia.odm.kissfit.ui.main.ProfilePresenter;
import com.dormetia.odm.kissfit.ui.view.BodyCompositionView;
import com.dormetia.odm.kissfit.ui.widget.view.MyHorizontalView;
import com.dormetia.odm.kissfit.ui.widget.widget.TopNavigation;

public class BodyCompositionActivity extends BasicActivity implements BodyCompositionView {

	public static final String TAG = "TrueLies" + BodyCompositionActivity.class.getName();
	
    private TopNavigation topNavigation = null;
	private MyHorizontalView horizontalView = null;
	private ProfilePresenter presenter = null;
	private ViewPager viewPager = null;
		
	private BodyCompositionPagerAdapter pagerAdapter = null;
	/**
	 * Pager-to-strip sync: the settled page moves the strip's selection and starts the adapter's
	 * animation for it. Partial scroll offsets are passed on so the strip follows the drag.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			horizontalView.pageTurning(position);
			
			pagerAdapter.startProgressAnim(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			horizontalView.changeScrollDistance(position, positionOffset);
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	
	/**
	 * Strip-to-pager sync; the resulting page change then reaches pageChangeListener.
	 */
	private MyHorizontalView.OnHorizontalChangeListener horizontalViewListener = new MyHorizontalView.OnHorizontalChangeListener() {
		
		@Override
		public void onChange(int which) {
			viewPager.setCurrentItem(which, true);
		}
	};
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.id_back_iv:
					finish();
					break;
			}
		}
	};
	
	private void bindViews() {
		topNavigation = (TopNavigation) findViewById(R.id.id_common_top_view);
		viewPager = (ViewPager) findViewById(R.id.id_view_pager);
		horizontalView = (MyHorizontalView) findViewById(R.id.id_my_horizontal_view);
	}
	
	/**
	 * Loads a single WeightChart for the current user. With no record, it builds a chart of zeros
	 * whose time field is the current time in whole seconds, so the pages still have data to draw.
	 */
	private void initData() {
		UserBase user = UserManager.getInstance().getCurrentUser();
		ScaleBindQuery scaleBindQuery = new ScaleBindQuery(this, 3, new Object[]{user.getUserId()});
		WeightChart weightInfo = scaleBindQuery.queryOne(WeightChart.class);
		
		// 没有记录时使用空数据
		if (weightInfo == null) {
			weightInfo = new WeightChart(user.getUserId(), 0, 0, 0, 0f, 0, 0f, 0f, 0f, 0f, 0f, 0, 0f, 0, 0, (int)(DateUtils.getCurrentDate().getTime() / 1000), "");
		}
		
		topNavigation.onShowBackWord(getString(R.string.body_composition));
		
		// pagerAdapter must be assigned before setCurrentItem below, since a page change calls
		// startProgressAnim on it.
		pagerAdapter = new BodyCompositionPagerAdapter(this, weightInfo, 
				UserManager.getInstance().getCurrentUser());
		viewPager.setAdapter(pagerAdapter);
		
		// pos defaults to 0 when missing, and both the strip and the pager are set to it.
		int pos = getIntent().getIntExtra("pos", 0);
		
		horizontalView.currentSelectTv(pos);
		viewPager.setCurrentItem(pos, true);
	}
	
	private void bindListeners() {
		viewPager.addOnPageChangeListener(pageChangeListener);
		horizontalView.setOnChangeListener(horizontalViewListener);
        topNavigation.setOnClickListener(backClickListener);
	}
	
	/**
	 * Reports a click event named for each of positions 0 to 8 before starting. Any other position
	 * reports nothing but still opens the screen with that pos.
	 */
	public static void startActivity(Context context, int pos) {
        switch(pos) {
            case 0:
                UmengReporter.umengClickReport(MainApplication.mContext, "c_home_BMI");
                break;
            case 1:
                UmengReporter.umengClickReport(MainApplication.mContext, "c_home_bodyfat");
                break;
            case 2:
                UmengReporter.umengClickReport(MainApplication.mContext, "c_home_muscle");
                break;
            case 3:
                UmengReporter.umengClickReport(MainApplication.mContext, "c_home_water");
                break;
            case 4:
                UmengReporter.umengClickReport(MainApplication.mContext, "c_home_protein");
                break;
            case 5:
                UmengReporter.umengClickReport(MainApplication.mContext, "c_home_bonemass");
                break;
            case 6:
                UmengReporter.umengClickReport(MainApplication.mContext, "c_home_visceralfat");
                break;
            case 7:
                UmengReporter.umengClickReport(MainApplication.mContext, "c_home_BMR");
                break;
            case 8:
                UmengReporter.umengClickReport(MainApplication.mContext, "c_home_bodyage");
                break;
        }
        Intent i = new Intent();
		i.setClass(context, BodyCompositionActivity.class);
		i.putExtra("pos", pos);
		context.startActivity(i);
	}


	@Override
	public int getRootViewId() {
		return R.layout.activity_body_composition;
	}

	@Override
	public BasePresenter setupPresenter() {
		// ProfilePresenter receives this activity both as context and as BodyCompositionView.
		presenter = new ProfilePresenter(this, this);
		return presenter;
	}

	@Override
	public void setupViews() {
		// bindViews must come first because the other steps use the views. Listeners are attached
		// before initData, so its setCurrentItem goes through pageChangeListener.
		bindViews();
		bindListeners();
		initData();
	}
}
