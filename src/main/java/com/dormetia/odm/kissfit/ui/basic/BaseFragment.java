/*
 * Base fragment that ties a presenter to the fragment lifecycle. The presenter is obtained once in
 * onCreate. It gets its onCreate after the view is stored and setupViews has run, and then
 * receives onPause, onResume and onDestroy whenever it is not null. The view contract is met by
 * delegating the intent and finish to the host activity.
 */
package com.dormetia.odm.kissfit.ui.basic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dormetia.odm.kissfit.MainApplication;

/**
 *
 * 基类Fragment
 *
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    private static final String TAG = BaseFragment.class.getSimpleName();

    protected View contentView;
    private BasePresenter presenter;

    private String fragmentTag = null;

    /**
     * 拼出Fragment的Tag,用这种方式来做标识
     * @param pos position
     * @return tag
     */
    public static String makeFragmentName(int pos) {
        // For example, position 3 gives "android:switcher:odm3".
        return "android:switcher:" + "odm" + pos;
    }


    @Override
    public Context getContent(){
        Context context;
        // When attached, the application context is used, not the activity itself.
        if(getActivity()==null){//若中途Activity挂掉了
            context = MainApplication.mContext;
        }else{
            context = getActivity().getApplication();
        }
        return context;
    }
    @Override
    public Intent getIntent(){
        // Needs an attached activity, since getActivity() returns null before attach and after
        // detach.
        return getActivity().getIntent();
    }
    @Override
    public View getContentView(){
        return contentView;
    }
    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }
    @Override
    public void finish(){
        getActivity().finish();
    }

    /**
     * 当View被实际加戴到屏幕上面时回调此方法
     */
    abstract public void onResumeLoad();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created once per fragment. Its onCreate is called in onViewCreated, so it
        // runs again each time the view is recreated.
        presenter = setupPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Subclasses supply the layout here; onViewCreated, which stores contentView and calls
        // setupViews, relies on a view being returned.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stored before setupViews so subclasses can reach child views through getContentView.
        contentView = view;
        setupViews();

        if(presenter!=null){
            presenter.onCreate(savedInstanceState);
        }
    }

    /**
     * 把内容View从其父布局中移除
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Takes the retained view out of its old container so it is not left attached after the
        // fragment's view is destroyed.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(presenter!=null){
            presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(presenter!=null){
            presenter.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after the superclass destroy, so the presenter unregisters and disposes its
        // subscriptions last.
        if(presenter!=null){
            presenter.onDestroy();
        }
    }

    public void setFragmentTag(String tag){
        this.fragmentTag = tag;
    }

    public String getFragmentTag(){
        return this.fragmentTag;
    }

    public abstract BasePresenter setupPresenter();
}
