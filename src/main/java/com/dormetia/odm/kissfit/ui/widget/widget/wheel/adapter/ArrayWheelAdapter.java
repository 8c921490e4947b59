/*
 * Wheel adapter over a fixed array. The count is the array length, and each item's text is the
 * element itself when it is a CharSequence, otherwise its toString().
 */
package com.dormetia.odm.kissfit.ui.widget.widget.wheel.adapter;

import android.content.Context;

/**阵列wheeladaper
 * 数组wheel适配器
 */
public class ArrayWheelAdapter<T> extends BaseWheelAdapter {

	// items
	private T[] items;
	
	/**
	 * 构造函数
	 * @param context 上下文
	 * @param items 项目
	 */
	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		
		// 初始化阵列
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Indexes outside 0..length-1, such as -1 or length, return null instead of throwing.
		if (index >= 0 && index < items.length) {
			T item = items[index];
			if (item instanceof CharSequence) {
				return (CharSequence) item;
			}
			return item.toString();
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
