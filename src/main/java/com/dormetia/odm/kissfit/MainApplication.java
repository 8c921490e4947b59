/*
 * Starts the app-wide libraries when the process starts and keeps a static registry of live
 * activities, so the whole task can be closed at once. onCreate sets the shared context, sets up
 * logging, Stetho, screen size and Fresco, creates the activity list, opens the standard-data
 * database and starts Umeng analytics. Other classes, such as AccountPrefs and StandardDbManager,
 * read mContext, so onCreate must run before them.
 */
package com.dormetia.odm.kissfit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.stetho.Stetho;
import com.dormetia.odm.kissfit.common.UmengReporter;
import com.dormetia.odm.kissfit.common.log.AppLogger;
import com.dormetia.odm.kissfit.common.util.SystemUtil;
import com.dormetia.odm.kissfit.data.StandardDbManager;
import com.dormetia.odm.kissfit.ui.basic.ActivityHandlerManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainApplication extends Application {
    public static Context mContext;
    /**
     * Stays null until onCreate creates it, so addActivity or delActivity called earlier would
     * throw a NullPointerException.
     */
    public static ArrayList<Activity> mAllTaskActivityArray = null;
    public static int mScreenWidth = 0, mScreenHeight = 0;


    /**
     * Registers the activity both in the list and with ActivityHandlerManager; delActivity undoes
     * both.
     */
    public static void addActivity(Activity activity) {
        mAllTaskActivityArray.add(activity);
        ActivityHandlerManager
                .getInstance()
                .addView(activity);
    }

    /**
     * Finishes every listed activity that is not already finishing. When quit is true it also ends
     * the process with status 0, so no code after this call runs.
     */
    public static void closeProgressActivity(boolean quit) {
        // A copy: finish() takes each activity out of the list.
        ArrayList<Activity> activities = new ArrayList<Activity>(mAllTaskActivityArray);
        int size = activities.size();
        for (int x = 0; x < size; x++) {
            Activity activity = activities.get(x);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        if (quit) {
            // Runs before System.exit so the analytics SDK is told that the process is ending.
            MobclickAgent.onKillProcess(mContext);
            System.gc();
            System.exit(0);
        }
    }

    /**
     * Matches by reference (==), so only that exact activity instance is removed from the list.
     */
    public static void delActivity(Activity activity) {
        ActivityHandlerManager
                .getInstance()
                .delView(activity);
        for (int x = 0; x < mAllTaskActivityArray.size(); x++) {
            Activity a = mAllTaskActivityArray.get(x);
            if (a == activity) {
                mAllTaskActivityArray.remove(activity);
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because later initialisers, such as StandardDbManager.getInstance, read
        // MainApplication.mContext.
        mContext = this;
        AppLogger.logSwitcher(this, false);
        Stetho.initialize(Stetho.newInitializerBuilder(this)
                .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                .build());

        SystemUtil.screenSize();
        // The guard keeps Fresco from being initialised twice; the config turns on downsampling of
        // decoded images.
        if (!Fresco.hasBeenInitialized()) {
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(getApplicationContext())
                    .setDownsampleEnabled(true)
                    .build();
            Fresco.initialize(getApplicationContext(), config);
        }
        mAllTaskActivityArray = new ArrayList<Activity>();
        // Creates the standard-data database singleton now, so its version check runs at startup.
        StandardDbManager.getInstance(this);

        UmengReporter.initUMengConfig(getApplicationContext());
    }
}
