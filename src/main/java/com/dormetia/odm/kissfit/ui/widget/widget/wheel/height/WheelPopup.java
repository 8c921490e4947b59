/*
 * Shows a bottom popup with a wheel of item texts and returns the chosen item. The constructor
 * creates a PickerPopupWindow and stores the list and start index. When the window's getLayout
 * runs, initView inflates the layout, builds a ListWheelAdapter over the same list, selects the
 * start index, hooks the click and scroll listeners and starts the opening animation. Clicking or
 * scrolling updates the value label. Save hands items.get(currentItem) to the listener, and back,
 * save or the top area run closePopup, which animates out and then dismisses.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ui.widget.widget.dialog.AbstractPopupWindow;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.OnWheelClickListener;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.OnWheelScrollListener;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.WheelView;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.adapter.BaseWheelAdapter;

import java.util.List;

public class WheelPopup {
    private PickerPopupWindow popupWindow;
    private Context context;
    private View contentView;
    private RelativeLayout backgroundLayout;
    /**
     * Zero-based index into items, used as the wheel's starting position.
     */
    private int selectedIndex = 0;
    private Animation slideAnimation;
    private Animation fadeAnimation;
    private WheelView wheelView;
    private ListWheelAdapter adapter;
    private View rootView = null;
    private TextView titleView;
    private TextView valueView;
    private OnItemSelectedListener inputListener;
    private List<SelectableItem> items;
    /**
     * Plain holder: the text is what the wheel shows, and the id is carried back untouched to the
     * listener.
     */
    public static class SelectableItem {
        private int id;
        private String text;
        public SelectableItem() {

        }
        public int getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
    public static interface OnItemSelectedListener {
        public void selectedItem(SelectableItem selectableItem);
    }
    /**
     * Items and the start index are read only later, in initView, so they are stored after the
     * window object exists.
     */
    public WheelPopup(Context context, List<SelectableItem> items, int selectedIndex) {
        createPopupWindow(context);
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    public void closePopup() {
        // Slides the content down by its own height while the background fades out, both over 250
        // ms.
        this.slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
        this.slideAnimation.setDuration(250L);
        this.fadeAnimation = new AlphaAnimation(1.0F, 0.0F);
        this.fadeAnimation.setDuration(250L);
        this.backgroundLayout.startAnimation(this.fadeAnimation);
        this.fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // Dismissal is posted after the fade ends; the field is cleared so a repeated
                // close does nothing and getPopupWindow returns null.
                backgroundLayout.post(new Runnable() {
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

            public void onAnimationStart(Animation animation) {
                contentView.startAnimation(slideAnimation);
            }
        });
    }

    public PickerPopupWindow createPopupWindow(Context context) {
        this.context = context;
        this.popupWindow = new PickerPopupWindow(context);
        return this.popupWindow;
    }

    public PickerPopupWindow getPopupWindow() {
        return this.popupWindow;
    }

    public void openPopup() {
        this.slideAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.ABSOLUTE, 0.0F);
        this.slideAnimation.setDuration(250L);
        this.fadeAnimation = new AlphaAnimation(0.0F, 1.0F);
        this.fadeAnimation.setDuration(250L);
        // Unlike the birthday picker, the content is not hidden first; it is visible in place
        // until the slide begins on the fade's start.
        this.backgroundLayout.startAnimation(this.fadeAnimation);
        this.fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                contentView.startAnimation(slideAnimation);
            }
        });
    }
    /**
     * 设置输入监听
     * @param listener
     */
    public void setInputListener(OnItemSelectedListener listener) {
        inputListener = listener;
    }

    /**
     * Only usable after getLayout has built the views; before that titleView and valueView are
     * null.
     */
    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setValueText(String text) {
        this.valueView.setText(text);
    }

    public class PickerPopupWindow extends AbstractPopupWindow implements View.OnClickListener {

        public PickerPopupWindow(Context context) {
            super(context);
        }
        private void initView() {
            WheelPopup.this.rootView = LayoutInflater.from(WheelPopup.this.context).inflate(R.layout.wheel_array, null);
            WheelPopup.this.contentView = WheelPopup.this.rootView.findViewById(R.id.height_content);
            WheelPopup.this.backgroundLayout = (RelativeLayout) WheelPopup.this.rootView.findViewById(R.id.height_bg);
            WheelPopup.this.titleView = (TextView) WheelPopup.this.rootView.findViewById(R.id.id_name_tv);
            WheelPopup.this.valueView = (TextView) WheelPopup.this.rootView.findViewById(R.id.id_value_tv);
            WheelPopup.this.rootView.findViewById(R.id.btn_back_tv).setOnClickListener(this);
            WheelPopup.this.rootView.findViewById(R.id.btn_save_tv).setOnClickListener(this);
            WheelPopup.this.rootView.findViewById(R.id.top_view).setOnClickListener(this);
            WheelPopup.this.wheelView = (WheelView) WheelPopup.this.rootView.findViewById(R.id.wheelview);
            // The adapter wraps the same list that onClick indexes, so wheel item i is always
            // items.get(i).
            WheelPopup.this.adapter = new ListWheelAdapter(WheelPopup.this.context, items);
            WheelPopup.this.wheelView.setViewAdapter(adapter);
            WheelPopup.this.wheelView.setCurrentItem(selectedIndex);
            bindListeners(WheelPopup.this.wheelView);
            WheelPopup.this.openPopup();
        }

        OnWheelClickListener clickListener = new OnWheelClickListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // A tap scrolls, with animation, to the tapped item and updates the label at once,
                // without waiting for the scroll to end.
                wheel.setCurrentItem(itemIndex, true);
                setValueText("" + adapter.getItemText(itemIndex));
            }
        };

        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Label follows the item under the wheel after each scroll; a null text shows as
                // the word null through string concatenation.
                setValueText("" + adapter.getItemText(wheel.getCurrentItem()));
            }
        };

        private void bindListeners(WheelView wheel) {
            wheel.addClickingListener(clickListener);
            wheel.addScrollingListener(scrollListener);
        }

        @Override
        public View getLayout() {
            // Full width and the height of the content.
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setFocusable(true);
            this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.initView();
            return WheelPopup.this.rootView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the top area cancels just like back.
                case R.id.top_view:
                case R.id.btn_back_tv:
                    closePopup();
                    break;
                case R.id.btn_save_tv:
                    // The listener is called without a null check, so setInputListener must be
                    // called before the user can press save.
                    inputListener.selectedItem(items.get(wheelView.getCurrentItem()));
                    closePopup();
                    break;
            }
        }

        @Override
        public void showBottom() {
            super.showBottom();
        }

    }
    /**
     * Text comes straight from each item's getText, with no range check, so an index outside the
     * list throws from List.get.
     */
    public static class ListWheelAdapter extends BaseWheelAdapter {
        private List<SelectableItem> items;
        protected ListWheelAdapter(Context context, List<SelectableItem> items) {
            super(context);
            this.items = items;

        }
        @Override
        protected CharSequence getItemText(int index) {
            return items.get(index).getText();
        }
        @Override
        public int getItemsCount() {
            return items.size();
        }
    }
}
