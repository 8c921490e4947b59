/*
 * A top bar with a title, a back icon, a back word, and a right icon and layout. After inflation
 * it finds its children and applies the title mode. Taps on the back icon, back word, right icon
 * and right layout all go through one inner listener to the listener given to setOnClickListener,
 * so callers tell them apart by the clicked view. The onShow methods work on fields filled by
 * bindViews, so they may only be called after onFinishInflate.
 */
package com.dormetia.odm.kissfit.ui.widget.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;

public class TopNavigation extends ConstraintLayout {
    /**
     * Any value other than 0 or 1 hides the title, the back icon and the back word alike.
     */
    private int titleShowMode = 1; // 1 backicon and backword 0 title
    private OnClickListener clickListener = null;
    private TextView titleText = null;
    private ImageView backIcon = null;
    private TextView backWordText = null;
    private ImageView rightIcon = null;
    private LinearLayout rightLayout = null;
    private Context context = null;
    /**
     * Forwards clicks on the back icon, back word, right icon and right layout to the listener
     * given to setOnClickListener. Nothing happens while none is set.
     */
    private OnClickListener innerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    };

    public TopNavigation(Context context) {
        // Calls the two-argument super constructor directly instead of chaining through this
        // class's constructors.
        super(context, null);
        this.context = context;
    }

    public TopNavigation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public TopNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.id_main_tv);
        backIcon = (ImageView) findViewById(R.id.id_back_iv);
        backWordText = (TextView) findViewById(R.id.id_back_word_tv);
        rightIcon = (ImageView) findViewById(R.id.id_top_iv);
        rightLayout = (LinearLayout) findViewById(R.id.id_top_right_ll);
        // Applied only after all the fields are found, because it touches titleText, backIcon and
        // backWordText.
        applyTitleShowMode();
    }

    private void setClickListeners() {
        backIcon.setOnClickListener(innerClickListener);
        backWordText.setOnClickListener(innerClickListener);
        rightIcon.setOnClickListener(innerClickListener);
        rightLayout.setOnClickListener(innerClickListener);
    }

    private void applyTitleShowMode() {
        // For example, mode 0 makes the title VISIBLE and the back icon and back word GONE.
        titleText.setVisibility(titleShowMode == 0 ? VISIBLE : GONE);
        backIcon.setVisibility(titleShowMode == 1 ? VISIBLE : GONE);
        backWordText.setVisibility(titleShowMode == 1 ? VISIBLE : GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        setClickListeners();
    }

    public void onShowBac(boolean isShow) {
        // Changes only the back word, and a later onTitleShowMode call resets it from the mode.
        backWordText.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void onShowBackBmp(Bitmap bitmap) {
        backIcon.setImageBitmap(bitmap);
    }

    public void onShowBackImage(int resId) {
        backIcon.setImageResource(resId);
    }

    public void onShowBackWord(String word) {
        backWordText.setText(word);
    }

    public void onShowRightIvBmp(Bitmap bitmap) {
        rightIcon.setImageBitmap(bitmap);
        // Both right-icon setters also make the icon visible.
        rightIcon.setVisibility(VISIBLE);
    }

    public void onShowRightIvRes(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(VISIBLE);
    }

    public void onShowRightIvVisibility(int visibility) {
        // Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE.
        rightIcon.setVisibility(visibility);
    }

    public void onShowTitleWord(String word) {
        titleText.setText(word);
    }

    public void onTitleShowMode(int mode) {
        titleShowMode = mode;
        applyTitleShowMode();
    }

    /**
     * An int overload beside View.setBackground(Drawable) that treats the int as a colour.
     */
    public void setBackground(int color) {
        setBackgroundColor(color);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The super call sends taps on the bar itself to l. The field lets innerClickListener pass
        // taps on the children to the same l, and passing null stops both.
        super.setOnClickListener(l);
        this.clickListener = l;
    }
}
