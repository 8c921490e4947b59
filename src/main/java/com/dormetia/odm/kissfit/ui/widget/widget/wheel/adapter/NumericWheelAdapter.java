package com.dormetia.odm.kissfit.ui.widget.widget.wheel.adapter;

import android.content.Context;

import com.dormetia.odm.kissfit.common.util.SystemUtil;

/**数字wheeladaper
 * 号码wheel适配器
 */
public class NumericWheelAdapter extends BaseWheelAdapter {

	// default items range
	// 默认项目的范围
	private static final int DEFAULT_MAX_VALUE = 9;

	private static final int DEFAULT_MIN_VALUE = 0;

	// format
	private String format;

	// max value
	private int maxValue;

	// min value
	private int minValue;

	private int step = 1;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            the current context
	 */
	public NumericWheelAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            the current context
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, 1);
	}

	/**
	 * 构造函数
	 * @param context
	 *            the current context
	 * @param minValue
	 *            the wheel min value
	 * @param maxValue
	 *            the wheel max value
	 * @param step 步长((maxvalue-minvalue)必须是步长的倍数)
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, int step) {
		this(context, minValue, maxValue, step, null);
	}

	/**
	 * 构造函数
	 * @param context 上下文对象
	 * @param minValue 最小值
	 * @param maxValue 最大值
	 * @param step 步长
	 * @param format 格式
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, int step, String format) {
		super(context);
		// The range must divide evenly into steps, so the last item lands exactly on maxValue. A
		// step of zero throws ArithmeticException here.
		if((maxValue-minValue)%step!=0){
			throw new IllegalArgumentException("interval error \uff0cMust be multiples");
		}
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.step = step;
		this.format = format;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public CharSequence getItemText(int index) {
		if (index >= 0 && index < getItemsCount()) {
			// Example: min 10, step 5 and index 2 give 20.
			int value = minValue + (index*step);
			// A format such as "%02d" turns 5 into "05".
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getItemsCount() {
		// Example: min 10, max 50 and step 5 give 40/5 + 1 = 9 items. The defaults give 10 items.
		return (maxValue - minValue)/step + 1;
	}

	@Override
	public int getTextSize() {
		// Fixed text size for numeric wheels, obtained through SystemUtil.dipTopx.
		return SystemUtil.dipTopx(18.0F);
	}
}
