/*
 * Handles database access for the app through a lazily created singleton that caches DAOs by
 * entity class name. Its synchronous create, update, delete and query methods call those DAOs
 * directly and, after writes, notify the EntityChangeListeners on the helper whose entity name
 * matches. Async calls pack their arguments into a DbTask and enqueue it under a static lock. One
 * worker thread, started by the first enqueue, takes tasks oldest first and runs execute. When a
 * task has a ResultListener, the result is posted through ActivityHandlerManager to ResultHandler.
 * Most synchronous methods absorb SQLException and return -1, 0 or null.
 */
package com.dormetia.odm.kissfit.db;

import android.content.Context;
import android.os.Message;

import com.dormetia.odm.kissfit.common.WeightType;
import com.dormetia.odm.kissfit.data.FenvatiaDbHelper;
import com.dormetia.odm.kissfit.ui.basic.ActivityHandlerManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.StatementBuilder;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DbManager {
    /**
     * 处理数据库的任务队列
     */
    private static final ArrayList<DbTask<?>> taskQueue = new ArrayList<>();
    /**
     * Guards taskQueue, running and dbThread; enqueue and the worker both take it before touching
     * the queue.
     */
    private static final Lock lock = new ReentrantLock();
    /**
     * Signalled once per enqueue to wake a worker that is waiting on an empty queue.
     */
    private static final Condition taskAvailable = lock.newCondition();
    /**
     * Set to true when the worker starts; the worker keeps looping while it stays true.
     */
    private static boolean running = false;
    private static Thread dbThread;
    /**
     * 保存已经创建的DAO，key是实体类的全限定类名
     */
    private static final Map<String, WeakReference<Dao<?, ?>>> daoCache = new
            HashMap<String, WeakReference<Dao<?, ?>>>();
    /**
     * Application context, so the singleton does not keep an Activity alive.
     */
    public Context context;
    private static DbManager instance;

    private DbManager(Context c) {
        context = c.getApplicationContext();
    }

    /**
     * Matches on the exact runtime class name, so a listener registered for a superclass is not
     * called for a subclass instance. UPDATE always passes WeightType.weightChar, and unknown
     * operation codes are ignored.
     */
    private <T> void notifyChanged(int operation, T t) {
        for (EntityChangeListener listener : getHelper().getChangeListenerList
                ()) {
            String entityClassName = t.getClass().getName();
            if (listener.getEntityName().equals(entityClassName)) {
                switch (operation) {
                    case DbTask.CREATE:
                        listener.onCreate(t);
                        break;
                    case DbTask.UPDATE:
                        listener.onUpdate(t, WeightType.weightChar);
                        break;
                    case DbTask.DELETE:
                        listener.onDelete(t);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Holds the helper's listener list locked while iterating. ts may be null because deleteById
     * and the conditional delete pass null; DELETE calls the no-argument onDelete, so listeners
     * learn only that rows of clazz were removed.
     */
    private <T> void notifyListChanged(int operation, List<T> ts, Class<T>
            clazz) {
        List<EntityChangeListener<?>> list = getHelper()
                .getChangeListenerList();
        synchronized (list) {
            for (EntityChangeListener listener : list) {
                String entityClassName = clazz.getName();
                if (listener.getEntityName().equals(entityClassName)) {
                    switch (operation) {
                        case DbTask.CREATE:
                            listener.onCreate(ts, WeightType.weightChar);
                            break;
                        case DbTask.UPDATE:
                            listener.onUpdate(ts, WeightType.weightChar);
                            break;
                        case DbTask.DELETE:
                            listener.onDelete();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Adds the task under the lock and starts a worker if none is running, then signals while
     * still holding the lock, so a worker blocked in await wakes up and finds the new task.
     */
    private <T> void enqueue(DbTask<T> task) {
        lock.lock();
        taskQueue.add(task);

        if (!running || dbThread == null) {
            running = true;
            dbThread = new Thread(new DbWorker<T>(), "DBThread");
            dbThread.start();
        }

        taskAvailable.signal();
        lock.unlock();
    }

    /**
     * what = 1 is the only code ResultHandler acts on; the task itself travels as msg.obj with its
     * result attached.
     */
    private <T> void dispatchResult(DbTask<T> task, Object result) {
        task.setResult(result);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = task;
        ActivityHandlerManager.getInstance().sendMessageToHandler(msg, new ResultHandler());
    }

    /**
     * Runs on the worker thread. CREATE and DELETE act only on the last object added to the task.
     * CREATE_OR_UPDATE leaves the result null, so its listener receives null, while queries pass
     * back their list or row.
     */
    private <T> void execute(DbTask<T> task) {
        Object result = null;
        switch (task.getAction()) {
            case DbTask.CREATE:
                if (task.getOne() != null) {
                    result = create(task.getOne(), task.isNeedListenChange());
                }
                break;
            case DbTask.DELETE:
                if (task.getOne() != null) {
                    result = delete(task.getOne(), task.getQueryBuilder(), task
                            .isNeedListenChange());
                }
                break;
            case DbTask.CREATE_OR_UPDATE:
                createOrUpdate(task.getObj(), task.getClazz(), task
                        .isNeedListenChange());
                break;
            case DbTask.QUERY_ALL:
                result = query(task.getClazz(), task.getQueryBuilder());
                break;
            case DbTask.QUERY_ONE:
                result = queryOne(task.getClazz(), task.getQueryBuilder());
                break;
            case DbTask.QUERY_LAST:
                result = queryLast(task.getClazz(), task.getQueryBuilder());
                break;
            default:
                break;
        }

        // Results are posted only when a listener was set; a task without one just runs.
        if (task.getiListener() != null) {
            dispatchResult(task, result);
        }
    }

    /**
     * Creates the single instance on the first call; later calls ignore the context argument.
     */
    public static DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context);
        }
        return instance;
    }

    /**
     * 以下为异步方法
     */

    public <T> void asyncCreateOrUpdate(T t, ResultListener listener, StatementBuilder<Object, ?> builder, boolean needListenChange) {
        // The single model becomes a one-element object list, and the class comes from its runtime
        // type.
        DbTask<T> task = new DbTask<T>();
        task.addObj(t);
        task.setNeedListenChange(needListenChange);
        task.setQueryBuilder(builder);
        task.setClazz((Class<T>) t.getClass());
        task.setiListener(listener);
        task.setAction(DbTask.CREATE_OR_UPDATE);
        enqueue(task);
    }

    public <T> void asyncCreateOrUpdate(List<T> models, final ResultListener
            listener, Class<T> clazz, StatementBuilder<Object, ?> builder,
                                        boolean needListenChange) {
        DbTask<T> task = new DbTask<T>();
        // setObj copies the elements, so adding to or removing from models after this call does
        // not change the task.
        task.setObj(models);
        task.setiListener(listener);
        task.setNeedListenChange(needListenChange);
        task.setQueryBuilder(builder);
        task.setClazz(clazz);
        task.setAction(DbTask.CREATE_OR_UPDATE);
        enqueue(task);
    }

    public <T> void asyncQueryOne(Class<T> clazz, final ResultListener
            listener, StatementBuilder<Object, ?> builder) {

        DbTask<T> task = new DbTask<T>();
        task.setClazz(clazz);
        task.setQueryBuilder(builder);
        task.setiListener(listener);
        task.setAction(DbTask.QUERY_ONE);
        enqueue(task);
    }

    public <T> void asyncQueryLast(Class<T> clazz, final ResultListener
            listener, StatementBuilder<Object, ?> builder) {
        DbTask<T> task = new DbTask<T>();
        task.setClazz(clazz);
        task.setQueryBuilder(builder);
        task.setiListener(listener);
        task.setAction(DbTask.QUERY_LAST);
        enqueue(task);
    }

    public <T> void asyncQueryAll(Class<T> clazz, final ResultListener
            listener, StatementBuilder<Object, ?> builder) {
        DbTask<T> task = new DbTask<T>();
        task.setClazz(clazz);
        task.setiListener(listener);
        task.setQueryBuilder(builder);
        task.setAction(DbTask.QUERY_ALL);
        enqueue(task);
    }


    /**
     * status is the DAO's count of rows created; listeners hear of the create only when it is
     * above 0, and -1 means an SQLException.
     */
    public <T> int create(T model, boolean needListenChange) {
        int status = -1;
        try {
            status = getDao(model.getClass()).create(model);
            if (status > 0) { // 创建成功
                if (needListenChange) {
                    notifyChanged(DbTask.CREATE, model);
                }
            }
        } catch (SQLException e) {
        }
        return status;
    }

    /**
     * All creates run inside one callBatchTasks call. Listeners are notified once with the whole
     * list, and only if the batch finished without throwing; any exception, SQL or not, is
     * ignored.
     */
    public <T> void create(final List<T> list, final Class<T> clazz, final
    boolean needListenChange) {
        try {
            final Dao<T, ?> dao = getDao(clazz);
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    for (T t : list) {
                        dao.create(t);
                    }
                    return null;
                }
            });
            if (needListenChange) {
                notifyListChanged(DbTask.CREATE, list, clazz);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Notifies CREATE or UPDATE according to what the DAO reports it did, then returns the number
     * of rows changed, or -1 on failure.
     */
    public <T> int createOrUpdate(T model, boolean needListenChange) {

        int status = -1;
        try {
            Dao.CreateOrUpdateStatus saveStatus = getDao(model.getClass())
                    .createOrUpdate(model);
            if (needListenChange) {
                if (saveStatus.isCreated()) {
                    notifyChanged(DbTask.CREATE, model);
                } else if (saveStatus.isUpdated()) {
                    notifyChanged(DbTask.UPDATE, model);
                }
            }

            status = saveStatus.getNumLinesChanged();
        } catch (SQLException e) {
        }
        return status;
    }

    /**
     * Each entity is saved on its own, outside a batch, and listeners hear about each one in turn.
     * An SQLException stops the loop at that entity, and the entities before it stay saved.
     */
    public <T> void createOrUpdate(List<T> list, Class<?> clazz, boolean needListenChange) {

        try {
            Dao<T, ?> dao = getDao(clazz);

            for (T entity : list) {
                Dao.CreateOrUpdateStatus saveStatus = dao.createOrUpdate
                        (entity);
                if (needListenChange) {
                    if (saveStatus.isCreated()) {
                        notifyChanged(DbTask.CREATE, entity);
                    } else if (saveStatus.isUpdated()) {
                        notifyChanged(DbTask.UPDATE, entity);
                    }
                }
            }

        } catch (SQLException e) {
        }
    }

    /**
     * Listeners are told only when at least one row was updated.
     */
    public <T> int update(T model, boolean needListenChange) {
        int status = -1;
        try {
            status = getDao(model.getClass()).update(model);
            if (status > 0) {
                if (needListenChange) {
                    notifyChanged(DbTask.UPDATE, model);
                }
            }
        } catch (SQLException e) {
        }
        return status;
    }

    /**
     * A null or empty list returns before any DAO lookup, so no notification is sent. The updates
     * run as one batch, and the list notification follows only if the batch completes.
     */
    public <T> void update(final List<T> list, final Class<T> clazz, final
    boolean needListenChange) {
        if (list == null || list.size() == 0) {
            return;
        }

        try {
            final Dao<T, ?> dao = getDao(clazz);
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    for (T o : list) {
                        dao.update(o);
                    }
                    return null;
                }
            });
            if (needListenChange) {
                notifyListChanged(DbTask.UPDATE, list, clazz);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Listeners are told before the delete runs, whatever its result. With a builder, which must
     * be a DeleteBuilder because it is cast to one, the rows that match its conditions are deleted
     * and the model only selects the DAO. Without a builder, the model itself is deleted.
     */
    public <T> int delete(T model, StatementBuilder<T, ?> builder,
                          boolean needListenChange) {
        int status = -1;
        try {
            Dao<T, ?> dao = getDao(model.getClass());
            if (needListenChange) {
                notifyChanged(DbTask.DELETE, model);
            }

            if (builder != null) {// 传递了查询删除的条件
                DeleteBuilder<T, ?> db = (DeleteBuilder<T, ?>) builder;
                status = dao.delete(db.prepare());
            } else {
                status = dao.delete(model);
            }

        } catch (SQLException e) {
        }
        return status;
    }

    /**
     * Rows are deleted one at a time without a batch. A failure stops the loop at that entity, and
     * the list notification is sent only after every delete has run.
     */
    public <T> void delete(List<T> list, Class<T> clazz, boolean needListenChange) {
        if (list == null || list.size() == 0) {
            return;
        }

        try {
            Dao<T, ?> dao = getDao(clazz);
            for (T entity : list) {
                dao.delete(entity);
            }
            if (needListenChange) {
                notifyListChanged(DbTask.DELETE, list, clazz);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The notification goes out with a null list before the delete runs and does not carry the id.
     */
    public <T> int deleteById(Class<T> clazz, int id, boolean needListenChange) {
        int status = -1;
        try {
            Dao dao = getDao(clazz);
            if (needListenChange) {
                notifyListChanged(DbTask.DELETE, null, clazz);
            }

            status = dao.deleteById(id);
        } catch (SQLException e) {
        }
        return status;
    }

    /**
     * A null builder deletes nothing and returns -1 without notifying. Otherwise listeners are
     * told first, and then the DeleteBuilder's conditions run.
     */
    public <T> int delete(Class<T> clazz, StatementBuilder<T, ?> builder,
                          boolean needListenChange) {
        int status = -1;
        try {
            Dao<T, ?> dao = getDao(clazz);
            if (builder != null) {// 传递了查询删除的条件
                if (needListenChange) {
                    notifyListChanged(DbTask.DELETE, null, clazz);
                }
                DeleteBuilder<T, ?> db = (DeleteBuilder<T, ?>) builder;
                status = dao.delete(db.prepare());
            }

        } catch (SQLException e) {
        }
        return status;
    }

    /**
     * A null builder returns every row; otherwise the builder must be a QueryBuilder. A null
     * result, not an empty list, signals failure.
     */
    public <T> List<T> query(Class<T> clazz, StatementBuilder<Object, ?>
            builder) {
        List<T> result = null;

        try {
            Dao dao = getDao(clazz);
            result = builder == null ? dao.queryForAll() : dao.query
                    (((QueryBuilder<Object, ?>) builder).prepare());
        } catch (SQLException e) {
        }

        return result;
    }

    /**
     * For example, a query that returns rows A, B and C gives C; an empty or failed query gives
     * null.
     */
    public <T> T queryLast(Class<T> clazz, StatementBuilder<Object, ?> builder) {
        T result = null;
        List<T> list = query(clazz, builder);
        if (list != null && list.size() > 0) {
            result = list.get(list.size() - 1);
        }
        return result;
    }

    /**
     * With no builder this returns the last of all rows, as queryLast does; otherwise it returns
     * the first row the QueryBuilder matches. Any exception, including an empty table with no
     * builder, yields null.
     */
    public <T> T queryOne(Class<T> clazz, StatementBuilder<Object, ?> builder) {
        T result = null;

        try {
            Dao dao = getDao(clazz);

            if (builder == null) {
                List<T> data = dao.queryForAll();
                if (data != null && data.size() > 0) {
                    return data.get(data.size() - 1);
                }
            }

            result = (T) dao.queryForFirst(((QueryBuilder<Object, ?>) builder)
                    .prepare());
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * A null builder returns 0 without running a query. setCountOf(true) changes the caller's
     * builder in place, so from then on it builds a count query instead of a row query.
     */
    public <T> long getCount(Class<T> clazz, StatementBuilder<Object, ?>
            builder) {
        long count = 0;

        try {
            Dao dao = getDao(clazz);
            if (builder == null) {
                return count;
            }
            QueryBuilder<Object, ?> builderQuery = (QueryBuilder<Object, ?>)
                    builder;
            builderQuery.setCountOf(true);
            count = dao.countOf(builderQuery.prepare());
        } catch (SQLException e) {
        }

        return count;
    }

    /**
     * Looks up the DAO by fully qualified class name. On a miss the helper creates it and it is
     * stored behind a WeakReference.
     */
    public <T> Dao<T, ?> getDao(Class<?> clazz) throws SQLException {
        WeakReference<Dao<?, ?>> ref;
        if ((ref = daoCache.get(clazz.getName())) == null) {
            Dao dao = getHelper().getDao(clazz);
            ref = new WeakReference<Dao<?, ?>>(dao);
            daoCache.put(clazz.getName(), ref);
        }
        return (Dao<T, ?>) ref.get();
    }

    /**
     * Fetched through the helper's getInstance on every call instead of being kept in a field.
     */
    public FenvatiaDbHelper getHelper() {
        return FenvatiaDbHelper.getInstance(context);
    }

    /**
     * 工作者线程
     */
    private class DbWorker<T> implements Runnable {

        /**
         * The queue is checked again after await because waking does not guarantee a task. The
         * task runs after unlock, so enqueue is not blocked during SQL. A task that throws is
         * logged and the worker goes on with the next one.
         */
        @Override
        public void run() {
            while (running) {
                lock.lock();
                try {
                    // Waits only when the queue is empty, and the size is checked under the lock,
                    // so a signal sent before the worker reaches await cannot be missed.
                    if (taskQueue.size() <= 0) {
                        taskAvailable.await();
                    }
                    DbTask<T> task = null;
                    if (taskQueue.size() > 0) {
                        // Removing index 0 takes the oldest task, so tasks run in the order they
                        // were enqueued.
                        task = (DbTask<T>) taskQueue.remove(0);
                    }
                    lock.unlock();
                    if (task != null) {
                        execute(task);
                    }
                } catch (InterruptedException e) {
                    // An interrupt during await releases the lock here, and the loop goes on while
                    // running stays true.
                    lock.unlock();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives the message posted by dispatchResult and passes the stored result to the task's
     * listener.
     */
    private class ResultHandler implements ActivityHandlerManager.Callback {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                DbTask<?> task = (DbTask<?>) msg.obj;
                task.getiListener().onResult(task.getResult());
            }
        }

        @Override
        public void preMessage(Message msg) {

        }
    }
}
