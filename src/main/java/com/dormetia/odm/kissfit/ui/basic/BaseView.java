package com.dormetia.odm.kissfit.ui.basic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * 基类View <br>
 *
 * View必须要提供getPresenter方法返回BasePresenter实例，根据MVP架构，使我们尽量做到View与Presenter分离，View接口里面尽量不要写逻辑功能操作，
 * 逻辑性的功能函数都要放在Presenter里面，View尽量单纯的更新UI <p/>
 * 在MVP架构里面,View里持有Presenter,Presenter里面持有Model,而当Presenter中做完逻辑操作后,把要更新的UI数据回调给View去做UI控制 <p/>
 * 同样的,App中可能有其他Presenter也需要这些数据来表现UI,所以View和Presenter在需要这些数据时,可以通过EventBus实现更新UI <p/>
 */

public interface BaseView {

    /**
     * 初始化view,子类需自行实现
     */
    void setupViews();

    /**
     * 获取上下文
     * @return Activity
     */
    Activity getActivity();

    /**
     * The shown implementations return the application context. getActivity is the one to use for
     * UI work.
     */
    Context getContent();

    /**
     * 获取内容View
     * @return 内容View
     */
    View getContentView();

    /**
     * 获取intent,与getActivity.getIntent行为一样,省去了得到intent还需要getActivity的操作
     * @return Intent
     */
    Intent getIntent();

    /**
     * 获取present实例,每个View中,必须有一个present来提供持有model实例去做操作
     * @return present
     */
    BasePresenter getPresenter();

    /**
     * 关闭Activity,行为一样,省去的getActivity操作
     */
    void finish();
}
