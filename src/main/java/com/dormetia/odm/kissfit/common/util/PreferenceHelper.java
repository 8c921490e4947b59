/*
 * Thin wrappers that read and write string values in a named SharedPreferences file, always opened
 * in private mode through MainApplication.mContext.
 */
package com.dormetia.odm.kissfit.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormetia.odm.kissfit.MainApplication;

public class PreferenceHelper {
    public static void clear(Context ctx, String preferenceName) {
        SharedPreferences.Editor editor = getSharedPreferences(preferenceName).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Stores an empty string instead of removing the key, so get returns "" for a cleared key just
     * as for one never set.
     */
    public static void clearForKey(Context ctx, String preferenceName, String key) {
        SharedPreferences.Editor editor = getSharedPreferences(preferenceName).edit();
        editor.putString(key, "");
        editor.commit();
    }

    public static String get(Context ctx, String preferenceName, String key) {
        SharedPreferences sp = getSharedPreferences(preferenceName);
        String str = sp.getString(key, "");
        return str;
    }

    public static SharedPreferences.Editor getEditor(Context ctx, String preferenceName) {
        return getSharedPreferences(preferenceName).edit();
    }

    /**
     * MainApplication.mContext must already be set before any method here is called.
     */
    public static SharedPreferences getSharedPreferences(String preferenceName) {
        SharedPreferences mySharedPreferences = MainApplication.mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        return mySharedPreferences;
    }

    /**
     * commit writes synchronously and returns whether it succeeded, a result these methods do not
     * pass on.
     */
    public static void save(Context ctx, String preferenceName, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(preferenceName).edit();
        editor.putString(key, value);
        editor.commit();
    }
}
