/*
 * Gives subclasses one place to set query conditions for database access. Each query, count and
 * conditional delete gets the entity's DAO from the DbManager singleton, passes a fresh builder
 * through the subclass's queryBuilder, and hands the result to DbManager. Writes go straight to
 * DbManager with this instance's needListenChange flag, which decides whether entity change
 * listeners hear about them. Synchronous methods run on the caller's thread and turn an
 * SQLException into a fallback value; the async methods queue a task for DbManager's worker thread
 * and report through a ResultListener.
 */
package com.dormetia.odm.kissfit.db;

import android.content.Context;

import com.dormetia.odm.kissfit.data.FenvatiaDbHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.StatementBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * 抽象的数据访问层
 */
public abstract class DataAccess {
    public Context context;
    /**
     * Subclass-defined selector, 0 unless a constructor that takes it is used; subclasses read it
     * through getMode.
     */
    private int mode;

    /**
     * Caller-supplied arguments for the subclass conditions; null unless the three-argument
     * constructor is used, and returned as-is by getData.
     */
    private Object[] args;


    /**
     * 此标志标记数据变更后，是否需要告知监听数据变更的所有监听者
     */
    private boolean needListenChange = true;

    /**
     * Shared DbManager singleton, set by every constructor, so all instances use the same task
     * queue and DAO cache.
     */
    private DbManager manager;

    public DataAccess(Context context, int mode, Object[] data) {
        this.context = context;
        this.mode = mode;
        this.args = data;

        manager = DbManager.getInstance(context);
    }

    /**
     * Only this constructor can turn change notification off; the others keep the default of true.
     */
    public DataAccess(Context context, boolean needListenChange) {
        this.context = context;
        this.needListenChange = needListenChange;

        manager = DbManager.getInstance(context);
    }

    public DataAccess(Context context, int mode) {
        this.context = context;
        this.mode = mode;

        manager = DbManager.getInstance(context);
    }

    public DataAccess(Context context) {
        this.context = context;
        manager = DbManager.getInstance(context);
    }

    protected int getMode() {
        return this.mode;
    }

    /**
     * 子类在此为传入的语句构建器设置条件
     */
    public abstract <T> StatementBuilder<T, ?> queryBuilder(StatementBuilder<T, ?> builder) throws SQLException;

    public <T> int create(T model) {
        return manager.create(model, needListenChange);
    }

    public <T> int createOrUpdate(T model) {
        return manager.createOrUpdate(model, needListenChange);
    }

    public <T> void create(List<T> models, Class<T> clazz) {
        manager.create(models, clazz, needListenChange);
    }

    public <T> void createOrUpdate(List<T> models, Class<?> clazz) {
        manager.createOrUpdate(models, clazz, needListenChange);
    }

    public <T> int update(T model) {
        return manager.update(model, needListenChange);
    }

    public <T> void update(List<T> models, Class<T> clazz) {
        manager.update(models, clazz, needListenChange);
    }

    /**
     * The subclass conditions go onto a delete builder. DbManager deletes the rows they match when
     * the builder is non-null, and otherwise deletes the model by its id. Returns -1 when the DAO
     * lookup or the subclass throws SQLException.
     */
    public <T> int delete(T model) {
        int status = -1;
        try {
            Dao<T, ?> dao = manager.getDao(model.getClass());
            status = manager.delete(model, queryBuilder(dao.deleteBuilder()), needListenChange);
        } catch (SQLException e) {
        }
        return status;
    }

    public <T> void delete(List<T> models, Class<T> clazz) {
        manager.delete(models, clazz, needListenChange);
    }

    /**
     * Goes straight to DbManager by id; the subclass conditions are not consulted.
     */
    public <T> int deleteById(Class<T> clazz, int id) {
        return manager.deleteById(clazz, id, needListenChange);
    }

    /**
     * Deletes every row of clazz that matches the subclass conditions, returning -1 on
     * SQLException.
     */
    public <T> int delete(Class<T> clazz) {
        int status = -1;
        try {
            Dao<T, ?> dao = manager.getDao(clazz);
            status = manager.delete(clazz, queryBuilder(dao.deleteBuilder()), needListenChange);
        } catch (SQLException e) {
        }
        return status;
    }

    /**
     * Returns null, not an empty list, when the DAO lookup or the query throws.
     */
    public <T> List<T> query(Class<T> clazz) {
        List<T> result = null;

        try {
            Dao<Object, ?> dao = manager.getDao(clazz);

            result = manager.query(clazz, queryBuilder(dao.queryBuilder()));
        } catch (SQLException e) {
        }

        return result;
    }

    /**
     * Runs the whole conditional query and takes its final element, so any ordering the subclass
     * sets decides which row counts as last; null when nothing matches.
     */
    public <T> T queryLast(Class<T> clazz) {
        T result = null;

        try {
            Dao<Object, ?> dao = manager.getDao(clazz);

            result = manager.queryLast(clazz, queryBuilder(dao.queryBuilder()));
        } catch (SQLException e) {
        }

        return result;
    }

    public <T> T queryOne(Class<T> clazz) {
        T result = null;

        try {
            Dao<Object, ?> dao = manager.getDao(clazz);

            result = manager.queryOne(clazz, queryBuilder(dao.queryBuilder()));
        } catch (SQLException e) {
        }

        return result;
    }

    /**
     * Counts the rows that match the subclass conditions; 0 is also returned when the lookup
     * fails.
     */
    public <T> long getCount(Class<T> clazz) {
        long count = 0;

        try {
            Dao<Object, ?> dao = manager.getDao(clazz);

            count = manager.getCount(clazz, queryBuilder(dao.queryBuilder()));
        } catch (SQLException e) {
        }

        return count;
    }

    public <T> boolean isExist(Class<T> clazz) {
        return this.getCount(clazz) > 0;
    }

    public Object[] getData() {
        return this.args;
    }

    public FenvatiaDbHelper getHelper() {
        return FenvatiaDbHelper.getInstance(context);
    }

    /**
     * The existence check uses the subclass conditions for the model's class, not the model's own
     * fields. If any row matches, nothing is written and -1 comes back; otherwise this returns the
     * row count from create.
     */
    public <T> int saveIsNotExist(T model) {
        return isExist(model.getClass()) ? -1 : create(model);
    }

    /**
     * Gives back this user's share of the OrmLite helper held by OpenHelperManager; call it when
     * the owner no longer needs database access.
     */
    public void onDestroy() {
        OpenHelperManager.releaseHelper();
    }

    /**
     * 以下为异步方法
     */
    public <T> void asyncCreateOrUpdate(final T model, final ResultListener
            listener) {
        // The subclass builder is made here on the caller's thread and stored in the task, while
        // the DAO work runs later on the worker thread. If an SQLException is thrown here, no task
        // is queued and the listener is never called.
        try {
            Dao<Object, ?> dao = manager.getDao(model.getClass());
            manager.asyncCreateOrUpdate(model, listener, queryBuilder(dao
                    .queryBuilder()), needListenChange);
        } catch (SQLException e) {
        }
    }

    public <T> void asyncCreateOrUpdate(List<T> models, final ResultListener
            listener, Class<T> clazz) {
        try {
            Dao<Object, ?> dao = manager.getDao(clazz);
            manager.asyncCreateOrUpdate(models, listener, clazz, queryBuilder
                    (dao.queryBuilder()), needListenChange);
        } catch (SQLException e) {
        }
    }

    public <T> void asyncQueryOne(Class<T> clazz, final ResultListener
            listener) {
        try {
            Dao<Object, ?> dao = manager.getDao(clazz);

            manager.asyncQueryOne(clazz, listener, queryBuilder(dao
                    .queryBuilder()));
        } catch (SQLException e) {
        }
    }

    public <T> void asyncQueryLast(Class<T> clazz, final ResultListener
            listener) {
        try {
            Dao<Object, ?> dao = manager.getDao(clazz);
            manager.asyncQueryLast(clazz, listener, queryBuilder(dao
                    .queryBuilder()));
        } catch (SQLException e) {
        }
    }

    public <T> void asyncQueryAll(Class<T> clazz, final ResultListener
            listener) {
        try {
            Dao<Object, ?> dao = manager.getDao(clazz);
            manager.asyncQueryAll(clazz, listener, queryBuilder(dao
                    .queryBuilder()));
        } catch (SQLException e) {
        }
    }
}
