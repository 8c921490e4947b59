/*
 * Opens a separate standard-data database file through DatabaseManager and serves lazily created
 * DAOs for WeightStandard, WeightDocument and WeightStandardNew. Building an instance first
 * compares a version marker stored in the "fenvatia" preferences with a fixed value. If they
 * differ, the existing database file is deleted. The marker is then saved and the connection
 * source is built. getInstance keeps one shared instance, which MainApplication creates at
 * startup.
 */
package com.dormetia.odm.kissfit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dormetia.odm.kissfit.MainApplication;
import com.dormetia.odm.kissfit.common.DatabaseManager;
import com.dormetia.odm.kissfit.common.util.PreferenceHelper;
import com.dormetia.odm.kissfit.common.util.ScalingUtilities;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightDocument;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightStandard;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightStandardNew;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.io.File;
import java.sql.SQLException;

/**
 * Gives DAO access to the standard-data database file, which is separate from FenvatiaDbHelper's
 * database.
 */
public class StandardDbManager {
    private AndroidConnectionSource connectionSource;
    //数据库对象
    private Dao<WeightStandard, Integer> weightStandardDao = null;
    //数据库对象
    private Dao<WeightDocument, Integer> weightDocumentDao = null;
    private Dao<WeightStandardNew, Integer> weightStandardNewDao = null;
    private SQLiteDatabase database = null;
    /**
     * The same name is used to find the file to delete and to open the database.
     */
    private String dbName = "xmstandarddata.db";

    private static StandardDbManager instance;

    /**
     * Each new instance runs the version check again and builds its own connection source.
     */
    public StandardDbManager(Context context) {
        checkDbVersion(context);
    }

    /**
     * Synchronized on the instance, so concurrent DAO getters take turns. Like
     * FenvatiaDbHelper.getDao, it reuses a DAO from DaoManager's cache before creating one.
     */
    private synchronized  <D extends Dao<T, ?>, T> D lookupDao(Class<T> dataClass)
            throws SQLException {

        D dao = (D) DaoManager.lookupDao(connectionSource, dataClass);
        if (dao != null) { // if already existed, return dao directly
            return dao;
        }
        DatabaseTableConfig<T> daoConfig = DatabaseTableConfigUtil.fromClass(connectionSource, dataClass);
        if (daoConfig == null) {
            dao = (D) DaoManager.createDao(connectionSource, dataClass);
        } else {
            dao = (D) DaoManager.createDao(connectionSource, daoConfig);
        }
        return dao;
    }

    // 版本不一致时删除旧的标准数据库文件
    private void checkDbVersion(Context context) {
        String version = PreferenceHelper.get(context, "fenvatia", "static_db_version_key");
        // Any stored value that differs from the fixed marker, including no stored value, leads to
        // deletion.
        if (!"20160813".equals(version)) {
            String path = context.getFilesDir().getPath();
            // For a files directory of "/data/data/pkg/files", this gives
            // "/data/data/pkg/databases/xmstandarddata.db".
            path = path.substring(0, path.lastIndexOf("/")) + "/databases/" + dbName;
            File file = new File(path);
            if (file.exists()) {
                ScalingUtilities.deleteFile(file);
            }
        }
        // Saved every time, so on later starts the markers match and the file is kept.
        PreferenceHelper.save(context, "fenvatia", "static_db_version_key", "20160813");
        // Runs after any deletion, so the connection source is built on whatever database
        // DatabaseManager returns now.
        setDbSource(context);
    }

    public static synchronized StandardDbManager getInstance(Context context) {
        if (instance == null) {
            // The context argument is ignored; MainApplication.mContext is used, so it must
            // already be set.
            instance = new StandardDbManager(MainApplication.mContext);
        }
        return instance;
    }

    public Dao<WeightDocument, Integer> getWeightDocumentDao() throws SQLException {
        // Each DAO is looked up on its first request and then reused from its field.
        if (weightDocumentDao == null) {
            weightDocumentDao = lookupDao(WeightDocument.class);
        }
        return weightDocumentDao;
    }

    public Dao<WeightStandard, Integer> getWeightStandardDao() throws SQLException {
        if (weightStandardDao == null) {
            weightStandardDao = lookupDao(WeightStandard.class);
        }
        return weightStandardDao;
    }

    public Dao<WeightStandardNew, Integer> getWeightStandardNew() throws SQLException {
        if (weightStandardNewDao == null) {
            weightStandardNewDao = lookupDao(WeightStandardNew.class);
        }
        return weightStandardNewDao;
    }

    public void setDbSource(Context context) {
        database = DatabaseManager.getManager(context).getDatabase(dbName);
        if (connectionSource != null) {
            connectionSource = null;
        }
        // Wraps the SQLiteDatabase that DatabaseManager returns for dbName in a new ORMLite
        // connection source.
        connectionSource = new AndroidConnectionSource(database);
    }
}
