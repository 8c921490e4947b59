/*
 * Bottom popup for choosing a whole number from 1 to 100 on a wheel, reported through
 * OnBirthdayListener. The constructor fills the value list, wraps it in an ArrayWheelAdapter and
 * creates a BirthdayPopupWindow. The views are built only when that window's getLayout calls
 * initView, which binds listeners, shows the current value and starts the opening animation. Each
 * finished scroll stores the value under the wheel and updates the label. OK passes the value to
 * the listener, and OK, cancel or the top area close the popup with a fade and slide before
 * dismissing it.
 */
package com.dormetia.odm.kissfit.ui.widget.widget.wheel.height;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ui.widget.widget.dialog.AbstractPopupWindow;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.OnWheelScrollListener;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.WheelView;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;

public class BirthdayPicker {
	public LinearLayout contentLayout = null;
	public TextView birthdayText = null;
	public TextView cancelView = null;
	public TextView okView = null;
	public View contentView = null;
	private Context context = null;
	private View rootView = null;
	private ArrayList<Integer> years = null;
	private BirthdayPopupWindow popupWindow = null;
	private Animation slideAnimation;
	private Animation fadeAnimation;
	private WheelView wheelView = null;
	/**
	 * Current value. The wheel item for value v is v - 1, so 25 sits at index 24.
	 */
	private int birthday = 25;
	private ArrayWheelAdapter<Integer> yearAdapter = null;
	private OnBirthdayListener listener = null;
	static public interface OnBirthdayListener {
		/**
		 * 选择完生日之后回调此接口设置生日
		 * @param bday 传回生日大小，为int型
		 */
		void onBirthdayData(int bday);
	}
	public BirthdayPicker(Context context, int birthday) {
		this.context = context;
		this.years = new ArrayList<>();

		// Values 1 through 100, so list index i holds i + 1; refreshSelection relies on this when
		// it subtracts 1.
		for (int i = 1; i < 101; ++i) {
			this.years.add(i);
		}

		this.birthday = birthday;
		// The adapter exists before any views do, so initView can attach it directly to the wheel.
		this.yearAdapter = new ArrayWheelAdapter<>(this.context, this.years.toArray(new Integer[this.years.size()]));
		this.createPopupWindow(this.context);
	}

	private void refreshSelection() {
		// Needs initView to have run, since wheelView and birthdayText are null until then.
		this.wheelView.setCurrentItem(this.birthday - 1);
		this.birthdayText.setText(String.valueOf(this.birthday));
	}

	public void closePopup() {
		// Moves the content from its place down by one of its own heights, out of view, in step
		// with the 250 ms fade.
		this.slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
		this.slideAnimation.setDuration(250L);
		this.fadeAnimation = new AlphaAnimation(1.0F, 0.0F);
		this.fadeAnimation.setDuration(250L);
		this.contentLayout.startAnimation(this.fadeAnimation);
		this.fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// Dismissal is posted instead of done inside the animation callback. The field is
				// cleared, so a second close does not dismiss again and getBirthdayPopupWindow
				// then returns null.
				contentLayout.post(new Runnable() {
					public void run() {
						if (popupWindow != null) {
							popupWindow.dismiss();
							popupWindow = null;
						}

					}
				});
			}

			public void onAnimationRepeat(Animation animation) {
			}

			// The slide starts together with the fade, so both halves of the closing effect run at
			// once.
			public void onAnimationStart(Animation animation) {
				contentView.startAnimation(slideAnimation);
			}
		});
	}

	public BirthdayPopupWindow createPopupWindow(Context context) {
		this.context = context;
		this.popupWindow = new BirthdayPopupWindow(context);
		return this.popupWindow;
	}

	public BirthdayPopupWindow getBirthdayPopupWindow() {
		return this.popupWindow;
	}

	public void openPopup() {
		// Starts the content one of its own heights below its place and moves it up into position.
		this.slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.ABSOLUTE, 0.0F);
		this.slideAnimation.setDuration(250L);
		this.fadeAnimation = new AlphaAnimation(0.0F, 1.0F);
		this.fadeAnimation.setDuration(250L);
		this.fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
				// The content stays hidden until now so it does not appear at its
				// final place before sliding in.
				contentView.setVisibility(View.VISIBLE);
				contentView.startAnimation(slideAnimation);
			}
		});
		this.contentLayout.startAnimation(this.fadeAnimation);
	}

	/**
	 * 设置输入监听
	 * @param listener 生日输入监听
	 */
	public void setOnBirthdayListener(OnBirthdayListener listener) {
		this.listener = listener;
	}

	public class BirthdayPopupWindow extends AbstractPopupWindow {
		private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
			}

			public void onScrollingFinished(WheelView wheel) {
				// The wheel index maps back to its value, e.g. index 24 gives 25.
				birthday = years.get(wheel.getCurrentItem());
				refreshSelection();
			}
		};
		private View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				// Tapping the top area behaves like cancel.
				case R.id.id_top_view:
				case R.id.id_cancel_tv:
					closePopup();
					break;
				case R.id.id_ok_tv:
					// The listener is optional; without one, OK only closes the popup.
					if (BirthdayPicker.this.listener != null) {
						BirthdayPicker.this.listener
								.onBirthdayData(BirthdayPicker.this.birthday);
					}
					closePopup();
				}

			}
		};

		public BirthdayPopupWindow(Context context) {
			super(context);
		}

		// 初始化View
		void initView() {
			BirthdayPicker.this.rootView = LayoutInflater.from(BirthdayPicker.this.context).inflate(R.layout.wheel_birthday, null);
			BirthdayPicker.this.contentView = BirthdayPicker.this.rootView.findViewById(R.id.id_birthday_content);
			BirthdayPicker.this.wheelView = (WheelView) BirthdayPicker.this.rootView.findViewById(R.id.id_year_wheel);
			// The adapter must be attached before refreshSelection moves the wheel to an item.
			BirthdayPicker.this.wheelView.setViewAdapter(BirthdayPicker.this.yearAdapter);
			BirthdayPicker.this.contentLayout = (LinearLayout) BirthdayPicker.this.rootView.findViewById(R.id.id_top_view);
			BirthdayPicker.this.birthdayText = (TextView) BirthdayPicker.this.rootView.findViewById(R.id.id_birthday_tv);
			BirthdayPicker.this.cancelView = (TextView) BirthdayPicker.this.rootView.findViewById(R.id.id_cancel_tv);
			BirthdayPicker.this.okView = (TextView) BirthdayPicker.this.rootView.findViewById(R.id.id_ok_tv);
			BirthdayPicker.this.contentLayout.setOnClickListener(this.clickListener);
			BirthdayPicker.this.okView.setOnClickListener(this.clickListener);
			BirthdayPicker.this.cancelView.setOnClickListener(this.clickListener);
			BirthdayPicker.this.wheelView.addScrollingListener(this.scrollListener);
			// Runs after every view above is looked up, because it writes to both the wheel and
			// the label.
			BirthdayPicker.this.refreshSelection();
			// Layout space is kept, but the content stays hidden until the opening
			// fade starts.
			BirthdayPicker.this.contentView.setVisibility(View.INVISIBLE);
			BirthdayPicker.this.openPopup();
		}

		@Override
		public View getLayout() {
			// Full width, as tall as its content, focusable, with a transparent background so the
			// layout draws its own backdrop.
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			this.initView();
			return BirthdayPicker.this.rootView;
		}
	}
}
