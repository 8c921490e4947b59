/*
 * Base class for listeners on one entity type. The constructor reads the type argument that the
 * subclass gives when it extends this class, and DbManager compares getEntityName with a changed
 * entity's class name to decide whether to call the hooks. The create, update and delete hooks do
 * nothing unless they are overridden.
 */
package com.dormetia.odm.kissfit.db;

import com.dormetia.odm.kissfit.common.WeightType;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public abstract class EntityChangeListener<T> {

    private Class<T> entityClass;

    public EntityChangeListener() {
        // 实体类型取自子类声明的泛型参数
        Type type = getClass().getGenericSuperclass();
        // The subclass must give a concrete class here; for example, extends
        // EntityChangeListener<Foo> gives Foo, while a type variable makes the cast to Class
        // throw.
        ParameterizedType parameterizedType = (ParameterizedType) type;
        Type[] types = parameterizedType.getActualTypeArguments();
        entityClass = (Class) types[0];
    }

    public void onCreate(T entity) {

    }

    public void onCreate(List<T> entityList, WeightType weightType) {

    }

    public void onUpdate(T entity, WeightType weightType) {

    }

    public void onUpdate(List<T> entityList, WeightType weightType) {

    }

    public void onDelete(T entity) {

    }

    public void onDelete() {

    }

    public Class<T> getEntityClass() {
        return entityClass;
    }

    public String getEntityName() {
        return entityClass.getName();
    }

    public String getEntitySimpleName() {
        return entityClass.getSimpleName();
    }
}
