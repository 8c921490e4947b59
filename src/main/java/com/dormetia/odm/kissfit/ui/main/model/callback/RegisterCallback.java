/*
 * Receives registration outcomes; the data arrives untyped, as in ResultEntity.
 */
package com.dormetia.odm.kissfit.ui.main.model.callback;

/**
 * 注册及补全资料的结果回调
 */
public interface RegisterCallback {

    void onSuccess(Object data);

    void onError(int code);
}
