/*
 * Partial base for wheel adapters. It gives no empty background item and keeps a lazily created
 * list of data set observers. Item views and the item count are left to subclasses.
 */
package com.dormetia.odm.kissfit.ui.widget.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * 抽象的轮适配器类
 */
public abstract class AbstractWheelAdapter implements WheelAdapter {
	// 观察者
	private List<DataSetObserver> observers;

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The list is created on the first registration, so unregistering before any registration
		// does nothing.
		if (observers == null) {
			observers = new LinkedList<DataSetObserver>();
		}
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observers != null) {
			observers.remove(observer);
		}
	}
}
