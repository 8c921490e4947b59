/*
 * Keeps the signed-in user's id, parent id, names, weight unit and login flag in the
 * "PreferencesAccount" SharedPreferences. It also caches the full UserBase, which is reloaded from
 * the local store through UserQuery when the cache is incomplete. A language code of 4 always
 * forces unit value 1 on save, on setCurrentUser and in getCurrentUnit. All writes use commit, so
 * the values are on disk before the method returns.
 */
package com.dormetia.odm.kissfit.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.ui.contract.query.UserQuery;
import com.dormetia.odm.kissfit.common.log.AppLogger;

import java.util.Locale;

public class UserManager {
    private Context context = null;
    private static UserManager instance = null;
    private static final String TAG = "TrueLies" + UserManager.class.getName();
    private UserBase currentUser = null;
    private SharedPreferences preferences = null;

    public static UserManager getInstance(){
        if(instance == null){
            synchronized (UserManager.class){
                if (instance == null)
                    instance = new UserManager();
            }
        }

        return instance;
    }

    private UserManager(){
        context = MainApplication.mContext;
        if(null == preferences) {
            // The preferences come from MainApplication.mContext, which must be set before the
            // first getInstance call.
            preferences = context.getSharedPreferences("PreferencesAccount", Context.MODE_PRIVATE);
        }
    }

    public boolean isLogin(){
        // getCurrentUser never returns null, so in effect a stored user id above 0 means logged
        // in. Otherwise the stored isLogin flag decides, and it defaults to false.
        return getCurrentUser() != null && getCurrentUId() > 0 ? true : preferences.getBoolean("isLogin", false);
    }

    public void setLoginState(boolean login){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isLogin", login);
        editor.commit();
    }

    public int getCurrentUId() {
        return preferences.getInt("currentUId", 0);
    }

    /**
     * The unit is compared with the stored value before it is overwritten, so isEditUnit records a
     * change. This method only ever sets that flag to true. When the language code is not 4, a
     * unit of 0 is changed to 1 on the passed user itself as well as in storage.
     */
    public void saveCurrentUser(UserBase user) {
        SharedPreferences.Editor editor = preferences.edit();
        //是否修改度量衡
        if (getCurrentUnit().getVal() != user.getUnit()){
            //true为更改了度量衡，false没有更改
            editor.putBoolean("isEditUnit",true);
        }
        editor.putInt("currentUId", user.getUserId());
        editor.putInt("currentPUID", user.getPUId());
        editor.putString("currentName", user.getUserName());
        editor.putString("currentRealName", user.getRealName());
        if (com.dormetia.odm.kissfit.common.util.CommonUtil.getLanguageCode() == 4) {
            editor.putInt("currentUnit", 1);
        } else  {
            if (user.getUnit() == 0) {
                user.setUnit((short) 1);
            }
            editor.putInt("currentUnit", user.getUnit());
        }
        editor.commit();
    }

    /**
     * Clears the stored fields, the cached user and the login flag. After this, isLogin falls back
     * to the false flag.
     */
    public void deleteCurrentUser() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("currentUId", 0);
        editor.putInt("currentPUID", 0);
        editor.putString("currentName", "");
        editor.putString("currentRealName", "");
        editor.putInt("currentUnit", 0);
        editor.commit();
        setCurrentUser(null);
        setLoginState(false);
    }

    /**
     * Reads the cached field directly, so it returns null when no user has been loaded yet. For a
     * ko_KR default locale the unit is set to 1 on the loaded object only, not in storage.
     */
    public UserBase getCurrentPUser() {
        UserBase user = null;
        if(null != currentUser) {
            user = new UserQuery(1, new Object[]{currentUser.getPUId()}).queryOne(UserBase.class);
            if(null != user){
                Locale locale = Locale.getDefault();
                String language = locale.getLanguage();
                String country = locale.getCountry();
                if (language.equals("ko") && country.equals("KR")) {
                    user.setUnit((short) 1);
                }
            }
        }
        return user;
    }

    public int getMainUserId(){
        // A parent id above 0 means a sub-user, whose parent is the main user. Otherwise the user
        // is their own main user.
        return getCurrentUser().getPUId() > 0 ? getCurrentUser().getPUId() : getCurrentUser().getUserId();
    }

    public UserBase getCurrentUser() {
        // The cache is kept only when it has both a user id and a height above 0. Otherwise it is
        // reloaded by the stored id. If nothing is found, or the stored id is 0 and the cache was
        // null, it becomes an empty UserBase.
        if(null != currentUser && currentUser.getUserId() > 0 && currentUser.getHeight() > 0){

        }else {
            if (getCurrentUId() > 0) {
                currentUser = new UserQuery(1, new Object[]{getCurrentUId()}).queryOne(UserBase.class);
            }
            if (null == currentUser) {
                currentUser = new UserBase();
                AppLogger.debug(TAG, "UserInfoUtil (currentUser null): ");
            }
        }

        return currentUser;
    }

    public void setCurrentUser(UserBase _user) {
        if(null != _user && com.dormetia.odm.kissfit.common.util.CommonUtil.getLanguageCode() == 4) {
            _user.setUnit((short) 1);
        }
        currentUser = _user;
    }

    public EnumWeightUnit getCurrentUnit(){
        int unitVal;
        if(com.dormetia.odm.kissfit.common.util.CommonUtil.getLanguageCode() == 4){
            unitVal = 1;
        } else {
            unitVal = preferences.getInt("currentUnit", 1);
            // A stored value of 3 is read as 1. A missing value also defaults to 1.
            if(unitVal == 3){
                unitVal = 1;
            }
        }
        return EnumWeightUnit.get(unitVal);
    }


}
