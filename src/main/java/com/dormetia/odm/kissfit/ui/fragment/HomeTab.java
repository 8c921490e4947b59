/*
 * Home screen that shows a live weight reading on a progress ring, a grid of body data below it, a
 * connection status line and a confirm dialog, driven by the WeightPresenter created in
 * setupPresenter. While a measurement runs, showProgressWeight updates the ring. When the reading
 * is final, showProgressWeightOver either saves it or first asks through the dialog whether the
 * reading belongs to the current user. After a save, the ring plays a full-circle animation. Its
 * end refreshes the grid and, 500 ms later, scrolls down to the data. scrollToTopPending makes the
 * next reading bring the screen back to the top.
 */
package com.dormetia.odm.kissfit.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.UmengReporter;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightBle;
import com.dormetia.odm.kissfit.ui.basic.ActivityHandlerManager;
import com.dormetia.odm.kissfit.ui.basic.BaseFragment;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.main.WeightPresenter;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.dormetia.odm.kissfit.ui.view.WeightView;
import com.dormetia.odm.kissfit.ui.widget.view.MainGridView;
import com.dormetia.odm.kissfit.ui.widget.view.MyScrollView;
import com.dormetia.odm.kissfit.ui.widget.view.ProgressView;
import com.dormetia.odm.kissfit.ui.widget.widget.dialog.NormalDialog;

public class HomeTab extends BaseFragment implements WeightView, MyScrollView.OnScrollViewListener {

    private ProgressView progressView = null;//进度条转换控件
    private WeightPresenter weightPresenter = null;//逻辑处理类
    private TextView connectStatusView = null;//蓝牙信息
    private MainGridView gridView = null;//格子控件
    private MyScrollView scrollView = null;//滚动控件
    private NormalDialog dialog = null;//对话框
    private UserBase currentUser = null;//用户
    private WeightBle latestWeight = null;//最新的体重
    /**
     * Set when the scroll view reaches its bottom, either after the post-animation scroll or by
     * the user's own scrolling; consumed by the next showProgressWeight call, which scrolls back
     * to the top.
     */
    private boolean scrollToTopPending = false;
    private TextView tipView = null;


    /**
     * setupViews calls this first because initProgress and bindListeners dereference these fields
     * and the dialog created here.
     */
    private void initViews() {
        progressView = (ProgressView) contentView.findViewById(R.id.id_progress_view);
        connectStatusView = (TextView) contentView.findViewById(R.id.id_connected_status_tv);
        gridView = (MainGridView) contentView.findViewById(R.id.id_grid_view_layout);
        scrollView = (MyScrollView) contentView.findViewById(R.id.id_main_scroll_view);
        tipView = (TextView) contentView.findViewById(R.id.id_fat_tisp_tv);
        dialog = new NormalDialog(getActivity());
    }


    /**
     * 初始化进度条
     */
    private void initProgress() {
        // Style 1 is the state that showProgressWeight treats as having no reading yet; the first
        // reading switches it to 0.
        progressView.setCanvasStyle(1);//默认先可以去测量
        // A current user must already exist here. A status of 0 makes the presenter start its
        // connecting step.
        if (UserManager.getInstance().getCurrentUser().getStatus() == 0) {
            weightPresenter.isConnecting();
        }
    }


    private void bindListeners() {
        scrollView.setOnScrollViewListener(this);
        progressView.setOnProgressAnimListener(progressAnimListener);
        dialog.setOnBtnClickResultListener(notarizeListener);
    }


    /**
     * 进度条回掉接口
     */
    private ProgressView.ProgressAnimListener progressAnimListener = new ProgressView.ProgressAnimListener() {
        @Override
        public void onProgressAnimEnd() {
            //动画结束，刷新九宫格数据
            gridView.getGridResData();
            // The 500 ms pause lets the finished ring stay visible before the angle resets and the
            // view scrolls to the grid.
            ActivityHandlerManager.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressView.setCurrentProgressAngle(0);
                    scrollView.smoothScrollTo(0, scrollView.getHeight());
                    scrollToTopPending = true;
                }
            }, 500L);
        }
    };


    /**
     * On confirm, the latest reading becomes the user's new basis weight, the user row is updated
     * and the reading saved. On decline, the reading is not saved and only the rotation stops.
     * Either way the displayed data is reloaded from the database. currentUser is already set
     * here, because showProgressWeightOver assigns it before showing the dialog.
     */
    private NormalDialog.OnNotarizeListener notarizeListener = new NormalDialog.OnNotarizeListener() {
        @Override
        public void onNotarize(boolean isNotarize, Object obj) {
            if (isNotarize) {
                if (latestWeight != null) {
                    currentUser.setBasisWeight(latestWeight.getWeight());//重置体重
                    UserQuery userQuery = new UserQuery();
                    userQuery.update(currentUser);//更新到数据库

                    weightPresenter.saveWeight(latestWeight);
                }
                progressView.progressCircleAnim(0, 360);
                progressView.setIsRotate(false);
            } else {
                progressView.setIsRotate(false);
            }
            weightPresenter.getDbWeightInfo();
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Unlike the other tabs, the layout is inflated anew on each view creation, against the
        // container but without attaching to it.
        contentView = inflater.inflate(R.layout.fragment_main, container, false);
        return contentView;
    }


    @Override
    public BasePresenter setupPresenter() {
        // Kept in a typed field so the callbacks can call WeightPresenter methods without casting
        // getPresenter().
        weightPresenter = new WeightPresenter(this);
        return weightPresenter;
    }

    @Override
    public void setupViews() {
        initViews();
        initProgress();
        bindListeners();
    }

    @Override
    public void onResumeLoad() {
        // FragmentSwitcher pauses this tab by hand when leaving it; coming back resumes it the same
        // way (reload, reconnect, disconnect timer off). Not on the first show, before the views.
        if (isResumed()) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void showConnectWord(String connectWord) {
        if (null != connectStatusView) {
            connectStatusView.setText(connectWord);//设置显示信息
        }
    }

    @Override
    public void showGridViewData() {
        gridView.getGridResData();
    }

    @Override
    public void showProgressData(String progressData) {
        progressView.setDateWord(progressData);
    }

    @Override
    public void showProgressUnit(String progressUnit) {
        progressView.setUnit(progressUnit);
    }

    @Override
    public void showProgressStyle(int style) {
        // Only a real style change redraws. postInvalidate is used because it may be called off
        // the UI thread.
        if (style != progressView.getCanvasStyle()) {
            progressView.setCanvasStyle(style);//默认先可以去测量
            progressView.postInvalidate();
        }
    }

    @Override
    public void showProgressWeight(float data, boolean isRotate) {
        // The first reading after the ring left style 1 sends one analytics event, scrolls to the
        // top and switches the ring to style 0.
        if (progressView.getCanvasStyle() == 1) {
            UmengReporter.umengClickReport(MainApplication.mContext, "c_home_firstweight");
            scrollView.smoothScrollTo(0, 0);
            progressView.setCanvasStyle(0);
        }
        if (scrollToTopPending) {
            scrollToTopPending = false;
            scrollView.smoothScrollTo(0, 0);
        }
        progressView.setWeightVal(data);
        // isRotate tells the ring whether to keep spinning while the reading is still settling.
        progressView.setIsRotate(isRotate);//是否继续转圈
    }

    @Override
    public void showProgressWeightOver(WeightBle bean) {
        this.latestWeight = bean;
        currentUser = UserManager.getInstance().getCurrentUser();
        // A basis weight of zero or less means none is recorded, so the first final reading
        // becomes the basis and is saved without asking.
        if (currentUser.getBasisWeight() <= 0) {
            currentUser.setBasisWeight(latestWeight.getWeight());//重置体重
            UserQuery userQuery = new UserQuery();
            userQuery.update(currentUser);//更新到数据库
            weightPresenter.saveWeight(latestWeight);//保存体重
            progressView.progressCircleAnim(0, 360);
            progressView.setIsRotate(false);
            weightPresenter.getDbWeightInfo();//更新显示的最新数据
            return;
        }
        // The dialog appears only when the reading differs from the basis by more than 2. Example:
        // basis 60.0 and reading 62.5 gives 2.5, so the dialog shows; reading 61.8 gives 1.8, so
        // it is saved directly. A difference of exactly ±2 is also saved directly.
        float change = bean.getWeight() - currentUser.getBasisWeight();
        if (change > 2 || change < -2) {
            // Without an avatar URL, a default picture chosen by sex is shown; any sex other than
            // MALE gets the woman picture.
            if (currentUser.getAvatarUrl() == null || currentUser.getAvatarUrl().equals("")) {
                if (currentUser.getSex() == UserBase.MALE) {
                    dialog.setIv(R.drawable.man_normal);//头像
                } else {
                    dialog.setIv(R.drawable.woman_normal);//头像
                }

            } else {
                dialog.setIv(currentUser.getAvatarUrl());
            }
            dialog.setTopText(String.format(getContent().getString(R.string.ym_you_are), currentUser.getRealName()));//设置顶部显示姓名
            dialog.setTv(currentUser.getRealName());//姓名
            dialog.show();//显示对话框
        } else {
            weightPresenter.saveWeight(latestWeight);//保存体重
            progressView.progressCircleAnim(0, 360);
            progressView.setIsRotate(false);
            weightPresenter.getDbWeightInfo();
        }
    }

    @Override
    public void showConnectedWordStatus(int state) {
        // State 0 hides the status line; any other value shows it.
        if (state == 0) {
            connectStatusView.setVisibility(View.GONE);
        } else {
            connectStatusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showTisToast(String word) {
        tipView.setVisibility(View.VISIBLE);//显示提醒
        tipView.setText(word);
        // Each call hides the tip 2000 ms after it was shown.
        ActivityHandlerManager.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tipView.setVisibility(View.GONE);
            }
        }, 2000);
    }

    @Override
    public void onScrollChanged(MyScrollView scrollView, int left, int top, int oldLeft, int oldTop) {

        //滚动到底部
        View contentView = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // The bottom is reached when the last child's bottom equals the visible height plus the
        // scroll offset. Example: bottom 1800, height 1200, scrollY 600 gives 0.
        if (contentView.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()) == 0) {
            scrollToTopPending = true;
        }

        // Every scroll, including the programmatic ones above, passes the top offset on to the
        // ring.
        progressView.scrollRollView(top);
    }
}
