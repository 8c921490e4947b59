/*
 * Reads and writes account values in the private "account_sp" SharedPreferences file through
 * MainApplication.mContext. The two sync times are stored per user: the current user's id from
 * UserManager is appended to the key, and a value that was never saved reads as 0. The getters and
 * setters need the application context and a current user to be set.
 */
package com.dormetia.odm.kissfit.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.common.UserManager;

/**
 * Account相关的preference存取
 */
public class AccountPrefs {
    public static String getLandedOnEmail() {
        SharedPreferences sp = MainApplication.mContext.getSharedPreferences("account_sp", Context.MODE_PRIVATE);
        // Returns an empty string when no email has been saved.
        return sp.getString("account_landed_on_email", "");
    }

    public static long getWeightChartSyncTime() {
        SharedPreferences sp = MainApplication.mContext.getSharedPreferences("account_sp", Context.MODE_PRIVATE);
        // For a user id of 42 the key is "weightchartsynctime42", so each user keeps a separate
        // time.
        return sp.getLong("weightchartsynctime" + UserManager.getInstance().getCurrentUser().getUserId(), 0);
    }

    public static long getWeightInfoSyncTime() {
        SharedPreferences sp = MainApplication.mContext.getSharedPreferences("account_sp", Context.MODE_PRIVATE);
        return sp.getLong("weightinfosynctime" + UserManager.getInstance().getCurrentUser().getUserId(), 0);
    }

    public static void saveLandedOnEmail(String email) {
        // A null email is ignored and the stored value stays as it was; an empty string is still
        // saved.
        if (email == null) return;
        SharedPreferences sp = MainApplication.mContext.getSharedPreferences("account_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("account_landed_on_email", email);
        // commit() writes synchronously and only returns once the value is stored.
        editor.commit();
    }

    public static void saveWeightChartSyncTime(long time) {
        SharedPreferences sp = MainApplication.mContext.getSharedPreferences("account_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("weightchartsynctime" + UserManager.getInstance().getCurrentUser().getUserId(), time);
        editor.commit();
    }

    public static void saveWeightInfoSyncTime(long time) {
        SharedPreferences sp = MainApplication.mContext.getSharedPreferences("account_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("weightinfosynctime" + UserManager.getInstance().getCurrentUser().getUserId(), time);
        editor.commit();
    }

}
