/*
 * Base Android Dialog that stores the title, message, button texts and listeners given to its
 * chainable setters, and leaves building and filling the views to subclasses. A subclass sets
 * layoutViewId, calls createView to inflate it, and then binds titleTv, messageTv and the button
 * fields. Setters that touch those views do nothing until that has happened. Window helpers change
 * the dimming or the width, and showAndDissAuto shows the dialog and schedules dismissRunnable on
 * a shared handler, which activityDestory cancels.
 */
package com.dormetia.odm.kissfit.ui.widget.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormetia.odm.kissfit.ui.basic.ActivityHandlerManager;

public class AbstractDialog extends Dialog {
    public Context context;
    protected TextView titleTv;
    protected TextView messageTv;
    protected TextView yesBtnTv;
    protected TextView noBtnTv;
    protected View contentView;
    protected String title = null;
    protected String message = null;
    protected String yesText = null;
    protected String noText = null;
    protected DialogInterface.OnClickListener yesListener;
    protected DialogInterface.OnClickListener noListener;
    protected int messageTextSize = -1;
    protected int titleTextSize = -1;
    protected ImageView imageView = null;
    protected int layoutViewId = 0;
    /**
     * Free integer tag for callers, set by the three-argument constructor or setAction and
     * returned unchanged by getAction.
     */
    private int action;

    public AbstractDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public AbstractDialog(Context context, int theme, int action) {
        super(context, theme);
        this.context = context;
        this.action = action;
    }

    /**
     * Removes a pending automatic dismiss posted by showAndDissAuto. Because dismissRunnable is
     * one field instance, removeCallbacks finds it however often it was posted, so dismiss does
     * not run after the host goes away.
     */
    public void activityDestory(){
        ActivityHandlerManager.getInstance().getHandler().removeCallbacks(dismissRunnable);
    }

    /**
     * Returns whatever getLayout returns. Here that is null, so a dialog comes back only when a
     * subclass overrides getLayout.
     */
    public AbstractDialog createDialog() {
        return getLayout();
    }

    /**
     * Does nothing while layoutViewId is 0, so setLayoutViewId must run first. The inflated view
     * is kept in contentView for subclasses to search.
     */
    public void createView() {
        if (layoutViewId != 0) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(layoutViewId, null);
            setContentView(contentView);
        }

    }

    public int getAction() {
        return action;
    }

    public AbstractDialog getLayout() {
        return null;
    }

    public View getMessageView() {
        return messageTv;
    }

    public View getYesBtnView() {
        return yesBtnTv;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Accepts either a String or an Integer string resource id. Any other type, null included,
     * throws IllegalArgumentException before the listener is stored. setBtnYesText follows the
     * same rule.
     */
    public AbstractDialog setBtnNoText(Object text, DialogInterface.OnClickListener listener) {
        if (text instanceof String)
            noText = (String) text;
        else if (text instanceof Integer)
            noText = context.getString((int) text);
        else
            throw new IllegalArgumentException("IllegalArgumentException in AbstractDialog, please check it");
        noListener = listener;
        return this;
    }

    public AbstractDialog setBtnNoVisible(boolean visible) {
        if (visible && null != noBtnTv)
            noBtnTv.setVisibility(View.VISIBLE);
        else if (!visible && null != noBtnTv)
            noBtnTv.setVisibility(View.GONE);
        return this;

    }

    public AbstractDialog setBtnYesText(Object text, DialogInterface.OnClickListener listener) {
        if (text instanceof String)
            yesText = (String) text;
        else if (text instanceof Integer)
            yesText = context.getString((int) text);
        else
            throw new IllegalArgumentException("IllegalArgumentException in AbstractDialog, please check it");
        yesListener = listener;
        return this;
    }

    public AbstractDialog setButtonYesListener(DialogInterface.OnClickListener yesListener) {
        this.yesListener = yesListener;
        return this;
    }

    /**
     * Returns null rather than this when imageView is unset, so callers cannot chain from it in
     * that case.
     */
    public AbstractDialog setImageVisible(boolean visible) {
        if (null == imageView)
            return null;
        if (visible)
            imageView.setVisibility(View.VISIBLE);
        else
            imageView.setVisibility(View.GONE);
        return this;

    }

    public AbstractDialog setLayoutViewId(int layoutViewId) {
        this.layoutViewId = layoutViewId;
        return this;
    }


    public AbstractDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public AbstractDialog setMessageTextSize(int sp) {
        this.messageTextSize = sp;
        return this;
    }


    public AbstractDialog setTitle(String title) {
        this.title = title;
        return this;
    }


    public AbstractDialog setTitleTextSize(int size) {
        this.titleTextSize = size;
        return this;
    }


    public AbstractDialog setTitleVisible(boolean visible) {
        if (visible && null != titleTv)
            titleTv.setVisibility(View.VISIBLE);
        else if (!visible && null != titleTv)
            titleTv.setVisibility(View.GONE);
        return this;

    }

    /**
     * dimAmount controls how dark the area behind the dialog gets, from 0 for none to 1 for fully
     * dark. The dialog's own opacity is unchanged.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.dimAmount = alpha;
        this.getWindow().setAttributes(layoutParams);
    }

    /**
     * Takes the full display width, resets the x and y offsets to 0 and centers the window. The
     * height is left as it was.
     */
    public void setWindowFillScreen() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lparam = this.getWindow().getAttributes();
        lparam.x = 0;
        lparam.y = 0;
        lparam.width = windowManager.getDefaultDisplay().getWidth();
        this.getWindow().setGravity(Gravity.CENTER);
        this.getWindow().setAttributes(lparam);
    }


    /**
     * The dismiss is posted through ActivityHandlerManager's shared handler, so activityDestory is
     * the way to cancel it if the dialog must not close later.
     */
    public void showAndDissAuto(){
        show();
        ActivityHandlerManager.getInstance().postRunnableDelayedToHandler(dismissRunnable, 2000L); // 2s 后自动消失
    }

    /**
     * Kept as a single field so the same instance is both posted and removed.
     */
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
}
