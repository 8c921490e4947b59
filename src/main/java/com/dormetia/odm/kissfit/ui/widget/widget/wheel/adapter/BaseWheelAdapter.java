/*
 * Turns item indices into single-line centred TextView rows for WheelView, taking each row's text
 * from the subclass through getItemText. It reuses the view passed back in when it is a TextView,
 * and applies text size, colour and padding on every call, so the row's height comes from the text
 * size plus 8 dp above and below.
 */
package com.dormetia.odm.kissfit.ui.widget.widget.wheel.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormetia.odm.kissfit.common.util.SystemUtil;

/**
 * 文本wheel适配器: shows getItemText(index) of a subclass as a centred TextView row.
 */
public abstract class BaseWheelAdapter extends AbstractWheelAdapter {
	private static final int TEXT_COLOR = 0xFF333333;

	protected Context context;

	private int textPaddingLeft;
	private int textPaddingRight;

	protected BaseWheelAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	/**
	 * Text size in px.
	 */
	public int getTextSize() {
		// Overridable; getItem applies the value as raw pixels.
		return SystemUtil.dipTopx(context, 16.0F);
	}

	/**
	 * Side padding in px of every row, which moves the centred text off the middle of the wheel.
	 */
	public void setTextPadding(int leftPx, int rightPx) {
		textPaddingLeft = leftPx;
		textPaddingRight = rightPx;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Indices out of range give no row.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Any other kind of convert view is replaced, because the row must be a TextView.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(getItemText(index));
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
		view.setTextColor(TEXT_COLOR);
		view.setGravity(Gravity.CENTER);
		view.setSingleLine();
		int vertical = SystemUtil.dipTopx(context, 8.0F);
		// WheelView measures this row for its row height, so the vertical padding adds to every
		// row.
		view.setPadding(textPaddingLeft, vertical, textPaddingRight, vertical);
		return view;
	}
}
