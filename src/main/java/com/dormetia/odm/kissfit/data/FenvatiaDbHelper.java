/*
 * Owns the app's main SQLite database and connects it to ORMLite through an
 * AndroidConnectionSource built on this helper. On first creation it creates tables for UserBase,
 * WeightInfo, WeightChart and ScalesBean. getDao hands out DAOs that are cached or newly built. It
 * also holds a list of EntityChangeListener objects that other code adds, removes and reads. One
 * instance is shared through getInstance.
 */
package com.dormetia.odm.kissfit.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dormetia.odm.kissfit.db.EntityChangeListener;
import com.dormetia.odm.kissfit.logic.bean.ScalesBean;
import com.dormetia.odm.kissfit.logic.bean.UserBase;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightChart;
import com.dormetia.odm.kissfit.logic.bean.weight.WeightInfo;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.android.DatabaseTableConfigUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Database helper class used to manage the creation of the database.
 * This class also provides the DAOs used by the other classes.
 */
public class FenvatiaDbHelper extends SQLiteOpenHelper {

    /**
     * Set by the first getInstance call; later calls ignore their context argument.
     */
    private static FenvatiaDbHelper instance;
    /**
     * Built on this helper, so ORMLite gets its database connections through the helper's open
     * methods.
     */
    protected AndroidConnectionSource connectionSource = new AndroidConnectionSource(this);
    private Dao<UserBase, Integer> userBaseDao = null;
    private Dao<WeightChart, Integer> weightChartDao = null;
    private Dao<WeightInfo, Integer> weightInfoDao = null;
    /**
     * Copy-on-write, so the list can be iterated while listeners are added or removed without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<EntityChangeListener<?>> changeListeners;

    private FenvatiaDbHelper(Context context) {
        // Raising the version number makes Android call onUpgrade for an existing database file.
        super(context, "FENVATIA107.db", null, 20170726);
        changeListeners = new CopyOnWriteArrayList<EntityChangeListener<?>>();
    }

    /**
     * createTableIfNotExists leaves existing tables alone. Any SQLException is logged and rethrown
     * unchecked, which aborts onCreate.
     */
    private void createTables() {
        try {
            TableUtils.createTableIfNotExists(connectionSource, UserBase.class);
            TableUtils.createTableIfNotExists(connectionSource, WeightInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, WeightChart.class);
            TableUtils.createTableIfNotExists(connectionSource, ScalesBean.class);
        } catch (SQLException e) {
            Log.e(FenvatiaDbHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Singleton
     */
    public static FenvatiaDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FenvatiaDbHelper(context);
        }
        return instance;
    }

    /**
     * Adds a change listener if it is not registered yet.
     *
     * @param listener
     */
    public <T> void addChangeListener(EntityChangeListener<T> listener) {
        // Null is ignored and duplicates are refused, so a listener is registered at most once.
        if (listener != null && !changeListeners.contains(listener)) {
            changeListeners.add(listener);
        }
    }

    @Override
    public void close() {
        // super.close() closes the open database; the cached DAO fields are cleared as well.
        super.close();
        userBaseDao = null;
        weightChartDao = null;
        weightInfoDao = null;
    }

    public List<EntityChangeListener<?>> getChangeListenerList() {
        // Returns the live list, not a copy, so changes made by callers alter the registrations.
        return changeListeners;
    }

    public <D extends Dao<T, ?>, T> D getDao(Class<T> dataClass)
            throws SQLException {

        // DaoManager caches DAOs per connection source and class, so repeated calls return the
        // same DAO.
        D dao = (D) DaoManager.lookupDao(connectionSource, dataClass);
        if (dao != null) { // if already existed, return dao directly
            return dao;
        }
        // Reads the table config from the class; if it returns null, the DAO is created straight
        // from the class.
        DatabaseTableConfig<T> daoConfig = DatabaseTableConfigUtil.fromClass(connectionSource, dataClass);
        if (daoConfig == null) {
            dao = (D) DaoManager.createDao(connectionSource, dataClass);
        } else {
            dao = (D) DaoManager.createDao(connectionSource, daoConfig);
        }
        return dao;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return getWritableDatabase();
    }

    /**
     * Android calls this while the database is still being opened. The database passed in is saved
     * as ORMLite's special connection so that createTables runs on it, rather than asking the
     * helper for a database again.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // 获取已保存的专用连接
        DatabaseConnection conn = connectionSource.getSpecialConnection();
        boolean clearSpecial = false;

        if (conn == null) {
            // 如果为空，新建一个连接到sqLiteDatabase
            conn = new AndroidDatabaseConnection(sqLiteDatabase, true);
            // 保存连接
            try {
                connectionSource.saveSpecialConnection(conn);
            } catch (SQLException e) {
                throw new IllegalStateException("Could not save special connection", e);
            }
            // Records that this method saved the connection, so only a connection saved here is
            // cleared afterwards; one saved by a caller further out is left in place.
            clearSpecial = true;
        }

        // conn已经获得，进行数据库的创建
        try {
            createTables();
        } finally {
            if (clearSpecial) {
                connectionSource.clearSpecialConnection(conn);
            }
        }
    }

    /**
     * Saves and then clears the special connection without changing any table, so a version bump
     * leaves the schema as it is.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        DatabaseConnection conn = connectionSource.getSpecialConnection();
        boolean clearSpecial = false;
        if (conn == null) {
            conn = new AndroidDatabaseConnection(sqLiteDatabase, true);
            try {
                connectionSource.saveSpecialConnection(conn);
            } catch (SQLException e) {
                throw new IllegalStateException("Could not save special connection", e);
            }
            clearSpecial = true;
        }

        if (clearSpecial) {
            connectionSource.clearSpecialConnection(conn);
        }
    }

    /**
     * Remove changeListener.
     *
     * @param listener
     */
    public <T> void removeChangeListener(EntityChangeListener<T> listener) {
        // A null listener, or one that is not registered, is ignored.
        if (listener != null && changeListeners.contains(listener)) {
            changeListeners.remove(listener);
        }
    }
}
