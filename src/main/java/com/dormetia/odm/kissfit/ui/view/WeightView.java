/*
 * Screen contract for the weighing screen: connection text and state, the live weight with
 * optional rotation, the finished reading as a WeightBle, grid data and short notices.
 */
package com.dormetia.odm.kissfit.ui.view;

import com.dormetia.odm.kissfit.logic.bean.weight.WeightBle;
import com.dormetia.odm.kissfit.ui.basic.BaseView;

/**
 * 首页称重界面
 */
public interface WeightView extends BaseView {

    void showConnectWord(String connectWord);

    void showGridViewData();

    void showProgressData(String progressData);

    void showProgressUnit(String progressUnit);

    /**
     * @param style 0:显示体重 1:无数据
     */
    void showProgressStyle(int style);

    void showProgressWeight(float weight, boolean isRotate);

    void showProgressWeightOver(WeightBle bean);

    void showConnectedWordStatus(int state);

    void showTisToast(String word);
}
