package com.dormetia.odm.kissfit.ui.widget.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 适配器的数据返回车轮
 */
public interface WheelAdapter {
	
	/**
	 *  返回车轮指定的项目视图的项目
	 * @param index 项目位置
	 * @param convertView 回收的视图，这个视图可能为空
	 * @param parent 父视图
	 * @return 相应位置的项目视图
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * 在转盘上返回项目的数量。
	 * @return 项的数量
	 */
	int getItemsCount();
	
	/**
	 * 返回内容的视图，将作为背景添加到轮上
	 * @return 内容为空的视图
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * 注册观察的数据设置对数据集合改变时更新
	 * @param observer the observer to register
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * 未登记的一个数据设置观察家数据集合改变时更新
	 * @param observer 未登记的观察家
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
