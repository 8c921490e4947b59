package com.dormetia.odm.kissfit.ui.main.model.callback;

/**
 * 登录结果回调
 */
public interface LoginCallback {

    /**
     * @param json 服务器返回的data
     */
    void onSuccess(String json);

    /**
     * @param code -1:请求失败 -2:HTTP错误 其它:服务器返回码
     */
    void onError(int code);
}
