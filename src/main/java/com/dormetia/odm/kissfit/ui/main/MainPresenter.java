/*
 * Runs the main screen's three tabs and the background work started from it. The constructor asks
 * a user-info service for data; its callback flags unfinished registration and starts the weight
 * upload and sync. onCreate subscribes to EventBus and to scale changes in the database, and
 * onDestroy removes the database listener and shuts down the delete-user manager. initData must
 * run before showFragment, because it fills the fragment list that showFragment indexes, and it
 * also creates the DeleteUserManager that onDestroy releases.
 */
package com.dormetia.odm.kissfit.ui.main;

import android.os.Bundle;
import android.util.Log;

import com.dormetia.odm.kissfit.common.WeightType;
import com.dormetia.odm.kissfit.common.EventMessages.ExitEvent;
import com.dormetia.odm.kissfit.data.FenvatiaDbHelper;
import com.dormetia.odm.kissfit.db.EntityChangeListener;
import com.dormetia.odm.kissfit.logic.bean.ScalesBean;
import com.dormetia.odm.kissfit.logic.ble.ClientBleFactory;
import com.dormetia.odm.kissfit.logic.ble2.DeleteUserManager;
import com.dormetia.odm.kissfit.logic.ble2.WeightSyncManager;
import com.dormetia.odm.kissfit.ui.basic.BaseFragment;
import com.dormetia.odm.kissfit.ui.basic.BasePresenter;
import com.dormetia.odm.kissfit.ui.fragment.DataTab;
import com.dormetia.odm.kissfit.ui.fragment.HomeTab;
import com.dormetia.odm.kissfit.ui.fragment.MeTab;
import com.dormetia.odm.kissfit.ui.main.model.callback.UserInfoCallback;
import com.dormetia.odm.kissfit.ui.contract.UserInfoPresenter;
import com.dormetia.odm.kissfit.ui.contract.impl.NewUserPresenterImpl;
import com.dormetia.odm.kissfit.ui.view.MainView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MainPresenter extends BasePresenter{

    private MainView view = null;

    /**
     * Set only in initData, to the home tab, and never changed by showFragment.
     */
    private BaseFragment currentFragment = null;
    private ArrayList<BaseFragment> fragments = null;
    private UserInfoPresenter accountService = null;
    public DeleteUserManager deleteUserManager = null;
    /**
     * Registered with the database helper in onCreate and removed in onDestroy; both calls must
     * use this same instance.
     */
    private ScaleListener scaleListener = null;
    public MainPresenter(MainView view) {
        super(view);
        this.view = view;
        fragments = new ArrayList<>();
        accountService = new NewUserPresenterImpl();

        // userInfoListener is a field with an initialiser, so it is already assigned when this
        // call runs, even though it is declared further down.
        accountService.getNewUserInfo(userInfoListener);
        scaleListener = new ScaleListener();
    }

    private void showCurrentFragment(){
        if(view != null){
            view.showFragment(currentFragment);
        }
    }

    /**
     * Because currentFragment stays the home tab, an ExitEvent always brings back the home tab,
     * not the tab chosen last.
     */
    @Subscribe
    public void onAddUserChangeEvent(ExitEvent event) {
        showCurrentFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        FenvatiaDbHelper.getInstance(getContext())
                .addChangeListener(scaleListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when initData never ran, since that is the only place it is created.
        if (deleteUserManager != null){
            deleteUserManager.unInit();
        }
        FenvatiaDbHelper.getInstance(getContext())
                .removeChangeListener(scaleListener);
    }

    /**
     * The tags from makeFragmentName 0, 1 and 2 match the list positions that showFragment uses.
     * Without a view no fragments are added, yet the delete-user manager is still created and
     * initialised.
     */
    public void initData(){
        if(view != null){
            BaseFragment home = new HomeTab();
            home.setFragmentTag(BaseFragment.makeFragmentName(0));
            currentFragment = home;
            view.addFragment(home);
            fragments.add(home);

            BaseFragment data = new DataTab();
            data.setFragmentTag(BaseFragment.makeFragmentName(1));
            view.addFragment(data);
            fragments.add(data);

            BaseFragment me = new MeTab();
            me.setFragmentTag(BaseFragment.makeFragmentName(2));
            view.addFragment(me);
            fragments.add(me);
        }

        showCurrentFragment();

        deleteUserManager = new DeleteUserManager(getContext());
        deleteUserManager.init();
    }

    /**
     * Keys outside 0 to 2 are ignored. A valid key passed before initData has filled the list
     * throws IndexOutOfBoundsException.
     */
    public void showFragment(int key){
        if(view != null){
            switch(key){
                case 0:
                    view.showFragment(fragments.get(0));
                    break;
                case 1:
                    view.showFragment(fragments.get(1));
                    break;
                case 2:
                    view.showFragment(fragments.get(2));
                    break;
            }
        }
    }

    private UserInfoCallback userInfoListener = new UserInfoCallback() {
        @Override
        public void getNewUserInfo() {
            if (view != null) {
                view.unfinishedRegisterInfo();
            }

            WeightSyncManager wsm = new WeightSyncManager();
            wsm.uploadLocalWeight();//上传本地数据 再同步weight
            wsm.syncAll();
        }
    };



    class ScaleListener extends EntityChangeListener<ScalesBean>{

        @Override
        public void onCreate(List<ScalesBean> list, WeightType weightType) {
            Log.d("corwin","ScaleBeanDbManager onCreate ..... ");
            // A null or empty insert leaves the scanner's product models as they are.
            if (list != null && list.size() > 0){
                ClientBleFactory.getInstance().setIncludeScannerBleModel();//重新定义包含哪些产品型号
            }
        }

    }
}
