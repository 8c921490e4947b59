/*
 * Contract for fetching about information, with the result delivered through an AboutCallback.
 */
package com.dormetia.odm.kissfit.ui.contract;

import com.dormetia.odm.kissfit.ui.main.model.callback.AboutCallback;

/**
 * 业务逻辑低层接口
 */
public interface AboutPresenter {

    void getAboutKissFitInfo(AboutCallback listener);
}
