/*
 * Shows a bottom popup with wheels for choosing a height either in centimetres or in feet and
 * inches, and reports the saved value to an OnHeightChangeListener. The outer class holds the
 * state (heightCm, feet, inches, isCm) and the views. The inner HeightPopup builds those views
 * when its layout is requested, and shared click and scroll listeners keep the state in step with
 * the wheels. Switching unit converts between the two forms with syncFtFromCm and syncCmFromFt,
 * and updateViews redraws whichever set of wheels is active. openPopup and closePopup run matching
 * slide-and-fade animations, and closing dismisses the popup and drops it.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.util.CommonUtil;
import com.dormetia.odm.kissfit.common.util.SystemUtil;
import com.dormetia.odm.kissfit.ui.widget.widget.dialog.AbstractPopupWindow;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.OnWheelClickListener;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.OnWheelScrollListener;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.WheelView;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.adapter.ArrayWheelAdapter;
import com.dormetia.odm.kissfit.ui.widget.widget.wheel.adapter.NumericWheelAdapter;

/**
 * Popup for picking a height in centimetres or in feet and inches.
 */
public class HeightPicker {
    /**
     * Created by the constructor and set back to null when closePopup's fade ends, so
     * getPopupWindow returns null after closing.
     */
    private HeightPopup popupWindow;

    private WheelView cmWheel;
    private WheelView ftWheel;
    private WheelView inWheel;
    private WheelView unitWheel;

    private LinearLayout ftInLayout;

    /**
     * Bounds of the centimetre wheel; item index i stands for minCm + i, so 100 cm is index 0 and
     * 170 cm is index 70.
     */
    private int minCm = 100;
    private int maxCm = 226;

    /**
     * Feet value of the first ft wheel item, matching its "4'" label; feet is stored as index +
     * minFt, so the three labels give 4 to 6.
     */
    private int minFt = 4;
    /**
     * Only the form matching isCm is kept live by the listeners; the other form is rebuilt by the
     * sync methods on a unit change or on save.
     */
    private int heightCm;
    private int feet;
    private int inches;
    private boolean isCm = true;
    private View rootView = null;

    private TextView valueView;
    /**
     * Stored by createPopupWindow and used by initViews and updateViews to inflate the layout and
     * read the unit strings.
     */
    private Context context;

    private OnHeightChangeListener inputListener;

    private View contentView;
    private RelativeLayout backgroundLayout;
    private Animation slideAnimation;
    private Animation fadeAnimation;


    /**
     * Creates the popup first so that context is stored, then records the starting height and
     * unit. initViews reads heightCm and isCm when the layout is built, so the wheel positions
     * come from their values at that moment.
     */
    public HeightPicker(Context context, int height, boolean isCm) {
        createPopupWindow(context);

        this.heightCm = height;
        this.isCm = isCm;
    }

    public class HeightPopup extends AbstractPopupWindow implements View.OnClickListener {

        public HeightPopup(Context context) {
            super(context);
        }

        /**
         * Makes the popup full width, content-height and focusable with a transparent background,
         * then builds and returns the view tree.
         */
        @Override
        public View getLayout() {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            initViews();

            return rootView;
        }

        /**
         * Binds the views, gives each wheel its items and listeners, selects the unit from isCm,
         * and ends by starting the opening animation.
         */
        private void initViews(){

            rootView = LayoutInflater.from(context).inflate(R.layout.wheel_height, null);

            contentView = rootView.findViewById(R.id.height_content);
            backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.height_bg);

            valueView = (TextView) rootView.findViewById(R.id.height_tv);

            rootView.findViewById(R.id.btn_back_tv).setOnClickListener(this);
            rootView.findViewById(R.id.btn_save_tv).setOnClickListener(this);
            rootView.findViewById(R.id.top_view).setOnClickListener(this);

            cmWheel = (WheelView) rootView.findViewById(R.id.height_cm);
            cmWheel.setViewAdapter(new NumericWheelAdapter(context, minCm, maxCm));

            ftInLayout = (LinearLayout) rootView.findViewById(R.id.ft_in_layout);

            ftWheel = (WheelView) rootView.findViewById(R.id.height_ft);
            // The item index of this wheel is feet - minFt, so only 4 to 6 feet can be shown;
            // syncFtFromCm clamps to that range.
            ArrayWheelAdapter ftAdapter = new ArrayWheelAdapter<>(context, new String[]{"4'", "5'", "6'"});
            ftAdapter.setTextPadding(SystemUtil.dp2px(95), 0);
            ftWheel.setViewAdapter(ftAdapter);

            inWheel = (WheelView) rootView.findViewById(R.id.height_in);
            // Twelve items, so an index equals the inches value 0 to 11.
            ArrayWheelAdapter inAdapter = new ArrayWheelAdapter<>(context, new String[]{"0''", "1''", "2''", "3''", "4''", "5''", "6''", "7''",
                    "8''", "9''", "10''", "11''"});
            inAdapter.setTextPadding(0, SystemUtil.dp2px(95));
            inWheel.setViewAdapter(inAdapter);

            unitWheel = (WheelView) rootView.findViewById(R.id.height_unit);
            ArrayWheelAdapter unitAdapter;
            // For language code 4 only centimetres are offered
            if(CommonUtil.getLanguageCode() == 4){
                // Forcing isCm here overrides the constructor's unit. The unit wheel gets no
                // listeners in this branch, so the unit can't be changed.
                isCm = true;
                unitAdapter = new ArrayWheelAdapter<>(context, new String[]{context.getString(R.string.guideBodyCm)});
            }else {
                unitAdapter = new ArrayWheelAdapter<>(context, new String[]{context.getString(R.string.guideBodyCm), context.getString(R.string.guideBodyFt)});
                addListeners(unitWheel);
            }

            unitAdapter.setTextPadding(0, SystemUtil.dp2px(75));
            unitWheel.setViewAdapter(unitAdapter);

            addListeners(cmWheel);
            addListeners(ftWheel);
            addListeners(inWheel);

            int index = 0;
            // Unit item 0 is centimetres and 1 is feet; in feet mode the ft and in values are
            // first derived from heightCm.
            if (isCm) {
                index = 0;
            } else {
                index = 1;
                syncFtFromCm();
            }
            unitWheel.setCurrentItem(index);
            updateViews(isCm);

            // Starts the entrance animation as part of building the layout, so no separate open
            // call is needed.
            openPopup();
        }

        private void addListeners(WheelView wheel) {
            wheel.addClickingListener(clickListener);
            wheel.addScrollingListener(scrollListener);
        }

        /**
         * Moves the tapped wheel to the item, then updates the matching value. The cm and ft
         * wheels add their minimum to the index, and the in wheel uses the index directly. Any
         * other wheel is the unit wheel, where 0 means centimetres.
         */
        OnWheelClickListener clickListener = new OnWheelClickListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);

                if (wheel == cmWheel) {
                    heightCm = minCm + itemIndex;
                } else if (wheel == ftWheel) {
                    feet = itemIndex + minFt;
                } else if (wheel == inWheel) {
                    inches = itemIndex;
                } else {
                    if (itemIndex == 0) {
                        isCm = true;
                        // Going back to centimetres reads feet and inches from the wheels before
                        // converting.
                        syncCmFromFt();
                    } else {
                        isCm = false;
                        syncFtFromCm();
                    }
                }

                updateViews(isCm);
            }
        };

        /**
         * Does the same as the click listener once a scroll settles, reading the settled item
         * instead of the tapped one; nothing happens when scrolling starts.
         */
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                if (wheel == cmWheel) {
                    heightCm = wheel.getCurrentItem() + minCm;
                } else if (wheel == ftWheel) {
                    feet = wheel.getCurrentItem() + minFt;
                } else if (wheel == inWheel) {
                    inches = wheel.getCurrentItem();
                } else {
                    if (wheel.getCurrentItem() == 0) {
                        isCm = true;
                        syncCmFromFt();
                    } else {
                        isCm = false;
                        syncFtFromCm();
                    }
                }

                updateViews(isCm);
            }
        };

        /**
         * The isCm parameter shadows the field. The active wheels are repositioned from the stored
         * values, so a unit switch lands on the converted height; with feet 5 and inches 7, the ft
         * wheel goes to index 1 and the in wheel to 7. The other set of wheels is hidden and the
         * label is rewritten.
         */
        private void updateViews(boolean isCm) {
            if (isCm) {
                cmWheel.setCurrentItem(heightCm - minCm);
                cmWheel.setVisibility(View.VISIBLE);
                ftInLayout.setVisibility(View.GONE);
                valueView.setText(heightCm + context.getString(R.string.guideBodyCm));
            } else {
                ftWheel.setCurrentItem(feet - minFt);
                inWheel.setCurrentItem(inches);
                cmWheel.setVisibility(View.GONE);
                ftInLayout.setVisibility(View.VISIBLE);
                valueView.setText(feet + "' " + inches + "''" + " " + context.getString(R.string.guideBodyFt));
            }
        }

        /**
         * Sets feet and inches from the height in centimetres
         */
        private void syncFtFromCm() {
            // Uses 30.48 cm per foot and 2.54 cm per inch, flooring feet and rounding inches. For
            // 170 cm: 5.58 gives 5 ft, the 17.6 cm left is 6.93 in, rounded to 7, so 5'7''.
            if (heightCm > 120 && heightCm < 213) {
                feet = (int) (heightCm / 30.48);
                inches = (int) Math.rint((heightCm - feet * 30.48) / 2.54);
                // Rounding can reach 12 inches, which is carried into feet. 182 cm gives 5 ft and
                // 11.65 in, rounded to 12, so 6'0''. 121 cm starts at 3 ft and carries to 4'0''.
                if(inches == 12){
                    inches = 0;
                    feet++;
                }
            } else if (heightCm <= 120) {
                // Heights at or below 120 and at or above 213 are clamped to the wheel ends, 4'0''
                // and 6'11''.
                feet = 4;
                inches = 0;
            } else {
                feet = 6;
                inches = 11;
            }
        }

        /**
         * Sets the height in centimetres from the feet and inches wheels
         */
        private void syncCmFromFt() {
            // Reads the wheels rather than the stored fields, so the result matches what is on
            // screen.
            feet = ftWheel.getCurrentItem() + minFt;
            inches = inWheel.getCurrentItem();

            // Truncates toward zero: 5'7'' is 170.18 cm, stored as 170. The wheel ends 4'0'' and
            // 6'11'' give 121 and 210, inside the cm wheel range.
            heightCm = (int) (feet * 30.48 + inches * 2.54);
        }

        @Override
        public void onClick(View view) {
            // Back and the area above the panel both close without reporting anything.
            switch (view.getId()) {
                case R.id.btn_back_tv:
                case R.id.top_view:
                    closePopup();
                    break;
                case R.id.btn_save_tv:
                    // setInputListener must have been called before save is tapped. In feet mode
                    // heightCm is recomputed from the wheels first, so the listener receives both
                    // forms in agreement.
                    if(isCm) {
                        inputListener.selectedCm(heightCm);
                    }else {
                        syncCmFromFt();
                        inputListener.selectedFt(heightCm, feet, inches);
                    }
                    closePopup();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void showBottom() {
            super.showBottom();
        }
    }

    /**
     * Fades the background out and, once the fade starts, slides the content down by its own
     * height, both over 250 ms.
     */
    public void closePopup(){
        slideAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        slideAnimation.setDuration(250);                      //设置动画持续时间
        fadeAnimation = new AlphaAnimation(1f,0f);
        fadeAnimation.setDuration(250);

        backgroundLayout.startAnimation(fadeAnimation);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                contentView.startAnimation(slideAnimation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The dismiss is posted to run after the animation callback returns. Clearing
                // popupWindow makes a repeated close skip the dismiss.
                backgroundLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (popupWindow != null){
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                    }
                });
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Stores the context before building the popup, because the popup's layout code inflates views
     * and reads strings with it.
     */
    public HeightPopup createPopupWindow(Context context){
        this.context = context;

        popupWindow = new HeightPopup(context);

        return popupWindow;
    }

    public HeightPopup getPopupWindow(){
        return popupWindow;
    }

    /**
     * Reverses closePopup: fades the background in and slides the content up from one own height
     * below into place.
     */
    public void openPopup(){
        slideAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.ABSOLUTE, 0.0f);
        slideAnimation.setDuration(250);                     //设置动画持续时间
        fadeAnimation = new AlphaAnimation(0f,1f);
        fadeAnimation.setDuration(250);

        backgroundLayout.startAnimation(fadeAnimation);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                contentView.startAnimation(slideAnimation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    public void setInputListener(OnHeightChangeListener inputListener){
        this.inputListener = inputListener;
    }

    /**
     * selectedCm gets the height in cm; selectedFt gets the cm value derived from the feet and
     * inches together with them.
     */
    public interface OnHeightChangeListener{
        void selectedCm(int cm);

        void selectedFt(int cm, int feet, int inches);
    }

}
