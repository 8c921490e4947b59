/*
 * Carries one unit of queued work from DbManager's async methods to its worker thread. It holds
 * the action code, the entity class, the objects to write, an optional builder, the notification
 * flag and the ResultListener. The worker stores the result back on the task before posting it to
 * the listener.
 */
package com.dormetia.odm.kissfit.db;

import com.j256.ormlite.stmt.StatementBuilder;

import java.util.ArrayList;
import java.util.List;

public class DbTask<T> {
    /**
     * 数据变更类型与任务动作
     */
    public static final int UPDATE = 1;
    /**
     * CREATE, UPDATE and DELETE are also the codes DbManager's notification switches match on.
     */
    public static final int CREATE = 2;
    public static final int DELETE = 3;
    public static final int CREATE_OR_UPDATE = 4;
    public static final int QUERY_ALL = 5;
    public static final int QUERY_ONE = 6;
    public static final int QUERY_LAST = 7;


    /**
     * Kept as the subclass built it; DbManager casts it to a QueryBuilder or a DeleteBuilder
     * depending on the action.
     */
    private StatementBuilder<Object, ?> queryBuilder;
    private int action;
    private Class<T> clazz;
    /**
     * Starts empty and is only ever added to, so getObj never returns null.
     */
    private List<T> objects = new ArrayList<>();
    private ResultListener listener;
    /**
     * 此标志标记数据变更后，是否需要告知监听数据变更的所有监听者
     */
    private boolean needListenChange = true;
    /**
     * Set by the worker just before dispatch; it stays null until then and for actions that
     * produce nothing.
     */
    private Object result;

    public void setAction(int action) {
        this.action = action;
    }

    public void setClazz(Class<T> clazz) {
        this.clazz = clazz;
    }

    /**
     * Appends copies of the elements; a null list leaves the task unchanged.
     */
    public void setObj(List<T> obj) {
        if (obj != null) {
            this.objects.addAll(obj);
        }

    }


    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public void setiListener(ResultListener listener) {
        this.listener = listener;
    }

    public int getAction() {
        return action;
    }

    public ResultListener getiListener() {
        return listener;
    }

    public Class<T> getClazz() {
        return clazz;
    }

    public List<T> getObj() {
        return this.objects;
    }

    /**
     * Returns the most recently added object, or null when none has been added.
     */
    public T getOne() {
        return objects.size() > 0 ? objects.get(objects.size() - 1) : null;
    }

    public void addObj(T model) {
        this.objects.add(model);
    }

    public StatementBuilder<Object, ?> getQueryBuilder() {
        return queryBuilder;
    }

    public void setQueryBuilder(StatementBuilder<Object, ?> builder) {
        this.queryBuilder = builder;
    }

    public boolean isNeedListenChange() {
        return needListenChange;
    }

    public void setNeedListenChange(boolean needListenChange) {
        this.needListenChange = needListenChange;
    }

}
