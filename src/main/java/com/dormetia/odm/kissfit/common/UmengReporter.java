/*
 * Static entry points for Umeng analytics. umengClickReport hands the event id, with the caller's
 * context, straight to MobclickAgent.onEvent and adds nothing of its own.
 */
package com.dormetia.odm.kissfit.common;

import android.content.Context;

import com.dormetia.odm.kissfit.common.log.AppLogger;
import com.umeng.analytics.MobclickAgent;

/**
 * 友盟统计
 */
public class UmengReporter {

    private static final String TAG = UmengReporter.class.getSimpleName();

    /**
     * 友盟初始化
     */
    public static void initUMengConfig(Context context) {
        AppLogger.debug(TAG, "initUMengConfig");
    }

    /**
     * 点击事件统计
     * @param eventId 事件id,如c_login
     */
    public static void umengClickReport(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
