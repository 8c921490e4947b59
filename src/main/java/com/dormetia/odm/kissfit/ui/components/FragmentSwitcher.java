/*
 * Switches which fragment is visible in one container, keeping added fragments alive and hidden
 * instead of replacing them. It tracks the fragment on show so that the next showFragment can hide
 * it and call its onPause.
 */
package com.dormetia.odm.kissfit.ui.components;

import android.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dormetia.odm.kissfit.ui.basic.BaseFragment;

import java.util.ArrayList;

public class FragmentSwitcher {

    private FragmentManager fragmentManager = null;
    private int containerId = 0;
    private BaseFragment currentFragment = null;
    private ArrayList<Fragment> fragments = null;

    public FragmentSwitcher(FragmentActivity activity, int containerId) {

        fragmentManager = activity.getSupportFragmentManager();
        this.containerId = containerId;
        fragments = new ArrayList<>();
    }


    private FragmentTransaction newTransaction(){
        return fragmentManager.beginTransaction();
    }

    public void addFragment(BaseFragment fragment){
        if(!fragment.isAdded()) {
            FragmentTransaction ft = newTransaction();
            ft.add(containerId, fragment, fragment.getFragmentTag());
            ft.hide(fragment);
            // Committing now makes isAdded true on return, so a following showFragment takes the
            // already-added branch.
            ft.commitNow(); // 立即提交
        }
    }

    public void delFragment(BaseFragment fragment){
        if(fragment.isAdded()){
            FragmentTransaction ft = newTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }

    }

    public void showFragment(BaseFragment fragment){
        FragmentTransaction ft = newTransaction();
        if(currentFragment != null) {
            ft.hide(currentFragment);
            // This is a direct call to onPause, not a lifecycle event from the FragmentManager.
            currentFragment.onPause();
        }

        if(fragment.isAdded()) {
            // onResumeLoad runs only for fragments that are already added; a first-time add in the
            // else branch skips it.
            fragment.onResumeLoad();
            ft.show(fragment);
            currentFragment = fragment;
        }else{
            ft.add(containerId, fragment, fragment.getFragmentTag());
            ft.show(fragment);
            currentFragment = fragment;
        }

        // Allowing state loss lets the switch commit even after the activity has saved its state.
        ft.commitAllowingStateLoss();

    }

}
