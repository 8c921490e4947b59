/*
 * Base presenter holding its view and a CompositeDisposable of Rx subscriptions. The lifecycle
 * hooks are empty by default, and onDestroy unregisters the presenter from the default EventBus if
 * it is registered, then disposes the subscriptions.
 */
package com.dormetia.odm.kissfit.ui.basic;

import android.content.Context;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;

/**
 * 基类Presenter,用于与View接口分离,View接口里面尽量不要写逻辑功能操作<br>
 * 在MVP架构里面,View里持有Presenter,Presenter里面持有Model,而当Presenter中做完逻辑操作后,把要更新的UI数据回调给View去做UI控制 <br>
 * 同样的,App中可能有其他Presenter也需要这些数据来表现UI,所以View和Presenter在需要这些数据时,可以通过EventBus实现更新UI <br>
 */
public abstract class BasePresenter<T extends BaseView> {
    public CompositeDisposable disposables = new CompositeDisposable();
    private T view;//View干的事就单纯的更新UI好了

    public BasePresenter(T view) {
        this.view = view;
    }

    /**
     * 获取app上下文
     * @return Context
     */
    protected Context getContext(){
        // Delegates to the view, so it returns whatever context the view supplies.
        return  view.getContent();
    }

    /**
     * 当View的回调方法onCreate被调用时触发调用
     * @param savedInstanceState 保存的数据
     */
    protected void onCreate(Bundle savedInstanceState){
    }

    /**
     * 当View的回调方法onResume被调用时触发调用
     */
    protected  void onResume(){
    }

    /**
     * 当View的回调方法onPause被调用时触发调用
     */
    protected  void onPause(){
    }

    /**
     * 当View的回调方法onDestroy被调用时触发调用
     */
    protected  void onDestroy(){
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // After dispose, the container disposes anything later added to it, so subscriptions made
        // after onDestroy are cancelled at once.
        disposables.dispose();
        disposables.clear();
    };
}
