/*
 * Renames or deletes stored ScalesBean rows through the DataAccess base class. Each static method
 * starts an asynchronous query over ScalesBean with init flag 1 and the mac as its only data item.
 * In the result callback it works on each returned bean through a new manager built without a
 * flag, and logs the outcome.
 */
package com.dormetia.odm.kissfit.data;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.common.log.AppLogger;
import com.dormetia.odm.kissfit.db.DataAccess;
import com.dormetia.odm.kissfit.db.ResultListener;
import com.dormetia.odm.kissfit.logic.bean.ScalesBean;
import com.j256.ormlite.stmt.StatementBuilder;

import java.util.ArrayList;

public class BindedScaleDbManager extends DataAccess {
    private final String logTag = "BindedScaleDBManager";

    public BindedScaleDbManager() {
        super(MainApplication.mContext);
    }

    /**
     * initFlag and data go to DataAccess, which exposes them to subclasses through getMode() and
     * getData().
     */
    public BindedScaleDbManager(int initFlag, Object[] data) {
        super(MainApplication.mContext, initFlag, data);
    }

    public static void deleteScale(String mac) {
        //查找所有绑定
        new BindedScaleDbManager(1, new Object[]{mac}).asyncQueryAll(ScalesBean.class, new ResultListener() {
            @Override
            public void onResult(Object result) {
                AppLogger.info("BindedScaleDBManager", "deleteScale " + (result == null));
                // A null result is only logged, and nothing is deleted.
                if (result != null) {
                    ArrayList<ScalesBean> scaleList = (ArrayList<ScalesBean>) result;
                    AppLogger.error("BindedScaleDBManager", scaleList.size() + " ");
                    for (ScalesBean scale : scaleList) {
                        // Each row is deleted through a separate plain instance; ret is the value
                        // returned by DataAccess.delete, logged for each row.
                        int ret = new BindedScaleDbManager().delete(scale);
                        AppLogger.info("BindedScaleDBManager", "删除数据库对应条目 " + ret);
                    }
                }
            }
        });
    }

    public static void updateScaleName(String mac, final String newName) {
        //查找所有绑定
        new BindedScaleDbManager(1, new Object[]{mac}).asyncQueryAll(ScalesBean.class, new ResultListener() {
            @Override
            public void onResult(Object result) {
                AppLogger.info("BindedScaleDBManager", "updateScaleName " + (result == null));
                if (result != null) {
                    ArrayList<ScalesBean> scaleList = (ArrayList<ScalesBean>) result;
                    AppLogger.error("BindedScaleDBManager", scaleList.size() + " ");
                    for (ScalesBean scale : scaleList) {
                        // The name is set on the bean before update so the stored row gets the new
                        // name. newName is final so the anonymous listener can capture it.
                        scale.setName(newName);
                        int ret = new BindedScaleDbManager().update(scale);
                        AppLogger.info("BindedScaleDBManager", "更改设备别名 " + ret);
                    }
                }
            }
        });
    }

    @Override
    public <T> StatementBuilder<T, ?> queryBuilder(StatementBuilder<T, ?> builder) {
        // Returns no builder for any mode.
        return null;
    }
}
