package com.dormetia.odm.kissfit.ui.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.util.DateUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.TopNavigation;
import com.umeng.analytics.MobclickAgent;

/**
 * 基类Activity
 */
public abstract class BasicActivity extends AppCompatActivity implements BaseView {
    /**当前Activity对应的presenter*/
    private BasePresenter presenter;

    /**主色调*/
    protected int mainBgColor = MainApplication.mContext.getResources().getColor(R.color.main_bg_color);

    @Override
    public View getContentView() {
        return this.getWindow().getDecorView();
    }
    @Override
    public Intent getIntent() {
        return super.getIntent();
    }
    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }
    @Override
    public void finish(){
        // This removes the activity from the application's list before the framework closes it.
        // onDestroy takes it out too, for an activity the system destroys without finish().
        MainApplication.delActivity(this);//管理操作
        super.finish();
    }

    @Override
    public Context getContent() {
        // This returns the application context, not the activity, so use getActivity() for
        // anything that needs a window or theme.
        return this.getApplication();
    }
    public Activity getActivity() {
        return this;
    }

    /**
     * 返回layout id
     * @return Layout Id
     */
    public abstract int getRootViewId() ;

    /**
     * 子类必须特别指定，用于找到BasePresenter
     * @return present
     */
    public abstract BasePresenter setupPresenter();


    /**
     * 统一的顶部导航
     * @return TopNavigation
     */
    public TopNavigation getTopNavigation(){
        // This returns null when the layout has no id_common_title_bar view.
        TopNavigation topNavigation = findViewById(R.id.id_common_title_bar);
        return  topNavigation;
    }

    /**
     * onResume and onPause must report the same page name. An override should return a fixed
     * value.
     */
    public String getUmengReportName(){
        return getClass().getSimpleName();
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before setupPresenter and setupViews, so both can find views by id.
        super.setContentView(getRootViewId());
        MainApplication.addActivity(this);
        //全局设置状态栏背景颜色，使其与App的主色调一致
        DateUtil.compat(this, mainBgColor);

        // The presenter may be null; every lifecycle hook checks for that. Its onCreate runs after
        // setupViews, so the presenter sees views that are already initialised.
        presenter = setupPresenter();
        setupViews();

        if(presenter!=null){
            presenter.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.delActivity(this);

        if(presenter!=null){
            presenter.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //友盟Activity统计需要
        MobclickAgent.onPageEnd(getUmengReportName());
        MobclickAgent.onPause(this);

        if(presenter!=null){
            presenter.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This must be paired with onPageEnd and onPause in onPause.
        MobclickAgent.onPageStart(getUmengReportName());
        MobclickAgent.onResume(this);

        if(presenter!=null){
            presenter.onResume();
        }
    }

    public void onBackClick(View view){
        onBackPressed();
    }
}
