package com.dormetia.odm.kissfit.ui.view;

import com.dormetia.odm.kissfit.ui.basic.BaseView;

/**
 * 身体成分界面
 */
public interface BodyCompositionView extends BaseView {
}
