/*
 * Hosts the main screen: a top navigation bar, a bottom tab bar and a frame that holds the home,
 * data and me tabs. Tab clicks pass an index to MainPresenter.showFragment. The view callbacks
 * showFragment, addFragment and delFragment act on the FragmentSwitcher and update the tab bar and
 * title. While the activity lives it keeps the Bluetooth client set up and BluetoothService bound.
 * A registration-info dialog appears when the user arrived with the login or welcome tag and the
 * current user's status is 1; saving it refreshes the title and posts a sync event.
 */
package com.dormetia.odm.kissfit.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.EventMessages;
import com.dormetia.odm.kissfit.common.UmengReporter;
import com.dormetia.odm.kissfit.common.UserManager;
import com.dormetia.odm.kissfit.logic.ble.ClientBleFactory;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.basic.BaseFragment;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.basic.BasicActivity;
import com.dormetia.odm.kissfit.ui.components.FragmentSwitcher;
import com.dormetia.odm.kissfit.ui.fragment.DataTab;
import com.dormetia.odm.kissfit.ui.fragment.HomeTab;
import com.dormetia.odm.kissfit.ui.fragment.MeTab;
import com.dormetia.odm.kissfit.ui.view.MainView;
import com.dormetia.odm.kissfit.ui.main.MainPresenter;
import com.dormetia.odm.kissfit.ui.widget.widget.TabBar;
import com.dormetia.odm.kissfit.ui.widget.widget.TopNavigation;
import com.dormetia.odm.kissfit.ui.widget.widget.ToastUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.dialog.RegisterInfoDialog;
import com.fenvatia.blesdk.core.BleScanner;
import com.fenvatia.blesdk.core.BluetoothService;

import org.greenrobot.eventbus.EventBus;

/**
 * HomeActivity: 作为主型界面存在，该Activity中有三个Fragment，分别显示主界面、数据界面、我的界面
 */
public class HomeActivity extends BasicActivity implements MainView  {
    /**
     * Extra key under which startActivity stores the launch tag that initData reads back.
     */
    private static String tagKey = "tagActivity";
    private TopNavigation topNavigation = null;
    private LinearLayout homeLayout = null;
    private LinearLayout dataLayout = null;
    private LinearLayout meLayout = null;
    private TabBar bottomBar = null;
    private RegisterInfoDialog registerDialog = null;
    private MainPresenter presenter;

    private FrameLayout fragmentFrameLayout = null;
    private FragmentSwitcher fragmentContainer = null;

    /**
     * Compared with string resources to tell whether the user came from the login screen or the
     * welcome screen.
     */
    private String launchTag = null;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 until the first
     * press.
     */
    private long lastBackTime = 0;

    /**
     * Keeps BluetoothService bound while this screen lives; when it goes, the service releases the
     * BleManager (bleDestory), so the next onCreate registers the SDK's receivers afresh.
     */
    private ServiceConnection bleServiceConnection = new ServiceConnection() {
        // Both callbacks are empty because the binder is not used; only the binding itself
        // matters.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * tabClickListener: 底部导航栏的触发事件
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_home_layout:
                    UmengReporter.umengClickReport(MainApplication.mContext,"c_home");
                    // Each tab passes its index to the presenter: 0 for home, 1 for data and 2 for
                    // me.
                    presenter.showFragment(0);     // 切换到主页
                    break;
                case R.id.id_data_layout:
                    presenter.showFragment(1);     // 切换到数据
                    UmengReporter.umengClickReport(MainApplication.mContext,"c_home_briefreport");
                    break;
                case R.id.id_me_layout:
                    UmengReporter.umengClickReport(MainApplication.mContext,"c_set");
                    presenter.showFragment(2);
                    break;

                // Both ids open the weight history screen; the top navigation is wired to this
                // listener in bindListeners.
                case R.id.id_top_right_ll:
                case R.id.id_top_iv:
                    HistoryWeightActivity.goActivity(getActivity());
                    UmengReporter.umengClickReport(MainApplication.mContext,"c_home_briefreport_history");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 注册信息弹窗保存回调函数
     */
    private RegisterInfoDialog.OnSaveResultListener registerListener = new RegisterInfoDialog.OnSaveResultListener() {

        @Override
        public void onSaveResult(boolean isSuccess) {
            if(isSuccess){
                // The title is refreshed from the current user, since the saved info may have
                // changed the name.
                topNavigation.onShowTitleWord(UserManager.getInstance().getCurrentUser().getRealName());

                // 信息更新成功后，发送同步事件
                EventBus.getDefault().post(new EventMessages.SyncEvent());
            }
        }
    };

    /**
     *  绑定控件
     */
    private void bindViews(){
        topNavigation = (TopNavigation) findViewById(R.id.id_common_title_bar);
        fragmentFrameLayout = (FrameLayout) findViewById(R.id.id_fragment_frame_layout);
        bottomBar = (TabBar) findViewById(R.id.id_common_bottom_bar);
        homeLayout = (LinearLayout) findViewById(R.id.id_home_layout);
        dataLayout = (LinearLayout) findViewById(R.id.id_data_layout);
        meLayout = (LinearLayout) findViewById(R.id.id_me_layout);
        registerDialog = new RegisterInfoDialog(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The container is created before presenter.initData because addFragment, delFragment and
        // showFragment all go through it.
        fragmentContainer = new FragmentSwitcher(this, R.id.id_fragment_frame_layout);
        presenter.initData();
        topNavigation.onTitleShowMode(0);
        // Read once here; onResume and unfinishedRegisterInfo compare it with string resources.
        launchTag = getIntent().getStringExtra(tagKey);
        topNavigation.onShowTitleWord(UserManager.getInstance().getCurrentUser().getRealName());
    }

    /**
     * 绑定监听函数
     */
    private void bindListeners(){
        homeLayout.setOnClickListener(tabClickListener);
        dataLayout.setOnClickListener(tabClickListener);
        meLayout.setOnClickListener(tabClickListener);
        topNavigation.setOnClickListener(tabClickListener);
        // registerDialog is created in bindViews, so this must run after bindViews.
        registerDialog.setOnRegisterListener(registerListener);
    }

    /**
     * 跳转HomeActivity
     * @param context
     */
    public static void startActivity(Context context, String tag)
    {
        Intent intent = new Intent();
        intent.setClass(context, HomeActivity.class);
        // The tag decides later whether the registration-info dialog appears; see onResume and
        // unfinishedRegisterInfo.
        intent.putExtra(tagKey,tag);
        context.startActivity(intent);

    }


    @Override
    public void addFragment(BaseFragment fragment) {
        fragmentContainer.addFragment(fragment);
    }

    @Override
    public void delFragment(BaseFragment fragment) {
        fragmentContainer.delFragment(fragment);
    }

    //用于布局加载
    @Override
    public int getRootViewId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation sets up the Bluetooth client, resets the scanner and selects the scanner
        // model before BluetoothService is bound.
        ClientBleFactory.getInstance().init(getApplicationContext(),"HomeActivity");
        BleScanner.getInstance().reset();
        ClientBleFactory.getInstance().setIncludeScannerBleModel();
        // BIND_AUTO_CREATE creates the service if it is not running, and the binding lasts until
        // onDestroy unbinds it.
        bindService(new Intent(this, BluetoothService.class), bleServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(bleServiceConnection);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back only takes effect on a second press within 2000 ms. A press at 10000 shows the
            // toast; a press at 11500 is 1500 ms later, so it calls closeProgressActivity(true)
            // and consumes the key.
            if (System.currentTimeMillis() - lastBackTime < 2000) {
                MainApplication.closeProgressActivity(true);
                return true;
            } else {
                ToastUtil.showToast(getResources().getString(R.string.exit));
                lastBackTime = System.currentTimeMillis();
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserBase userBase = UserManager.getInstance().getCurrentUser();
        // This is checked on every resume, so while a user who came from login still has status 1,
        // the dialog shows again each time the screen returns.
        if(launchTag.equals(getResources().getString(R.string.title_activity_login))&&userBase.getStatus()==1){
            registerDialog.showRegisterInfoDialog();// 显示注册信息弹窗
        }
    }

    /**
     * setupPresenter: 绑定presenter
     * @return  BasePresenter model + view 的管理类
     */
    @Override
    public BasePresenter setupPresenter() {
        presenter = new MainPresenter(this);
        return presenter;
    }

    /**
     * 绑定view，初始化数据，绑定监听函数
     */
    @Override
    public void setupViews() {
        bindViews();
        initData();
        bindListeners();
    }

    /**
     * 切换Fragment
     * @param fragment 需要切换到的Fragment
     */
    @Override
    public void showFragment(BaseFragment fragment) {
        fragmentContainer.showFragment(fragment);
        bottomBar.showLayoutIcon(fragment);

        // The title starts as the user's real name; each tab type then sets its own title and
        // right icon, and only the data tab shows the history icon.
        String title = UserManager.getInstance().getCurrentUser().getRealName();
        if(fragment instanceof HomeTab){
            title = UserManager.getInstance().getCurrentUser().getRealName();
            topNavigation.onShowRightIvVisibility(View.GONE);
        }else if(fragment instanceof DataTab){
            title = getResources().getString(R.string.ym_common_title_data);
            topNavigation.onShowRightIvRes(R.drawable.ic_report_history);

        }else if(fragment instanceof MeTab){
            title = getResources().getString(R.string.ym_common_title_me);
            topNavigation.onShowRightIvVisibility(View.GONE);
        }

        topNavigation.onShowTitleWord(title);
    }

    /**
     * 判断进入该页面的来源是否为欢迎页
     *  是，且个人信息未完成，显示弹窗
     *  否，不进行操作
     */
    @Override
    public void unfinishedRegisterInfo() {
        // Returns early when bindViews has not yet created the dialog.
        if(registerDialog == null){
            return;
        }

        // Covers arrival from the welcome screen; arrival from login is handled in onResume.
        if(launchTag.equals(getResources().getString(R.string.title_activity_welcome))){
            UserBase userBase = UserManager.getInstance().getCurrentUser();
            if(userBase.getStatus()==1){  // 如果个人信息没完成，弹出提示框
                registerDialog.showRegisterInfoDialog();
            }
        }
    }
}
