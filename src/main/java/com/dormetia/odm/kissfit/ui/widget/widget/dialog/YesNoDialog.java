/*
 * Yes/no dialog built on AbstractDialog. The constructors inflate ymdialog_yesorno or a given
 * layout, find the title, message and two button views, and keep the texts for later. Each show
 * calls fitTogether, which copies the stored title, message, button labels and listeners onto
 * those views, so setters take effect at the next show.
 */
package com.dormetia.odm.kissfit.ui.widget.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;

import org.apache.commons.lang.StringUtils;

public class YesNoDialog extends AbstractDialog {
    private int flags = 0;

    private boolean showCancel = true;

    public YesNoDialog(Context context, int titleId, int messageId) {
        this(context, context.getString(titleId), context.getString(messageId), 0);

    }

    public YesNoDialog(Context context, String message) {
        this(context, null, message);
    }

    public YesNoDialog(Context context, String title, String message) {
        this(context, title, message, 0);
    }

    /**
     * All constructors end here. A layoutResId of 0 picks the default layout, which must be set
     * before createView can inflate anything. initView must follow createView because it searches
     * contentView.
     */
    public YesNoDialog(Context context, String title, String message, int layoutResId) {
        super(context, R.style.dialog);
        this.title = title;
        this.message = message;
        if (layoutResId == 0)
            layoutResId = R.layout.ymdialog_yesorno;
        setLayoutViewId(layoutResId);
        createView();
        initView();
    }

    public AbstractDialog fitTogether() {
        // A null or empty title is replaced by the hint string and written back to the field. A
        // null message leaves the layout's own text in place.
        this.title = StringUtils.isEmpty(this.title) ? context.getString(R.string.hint) : this.title;
        if (null != titleTv)
            titleTv.setText(this.title);
        if (null != messageTv && null != message)
            messageTv.setText(this.message);

        // Custom texts are shown wrapped in tabs; the fields keep them as set, so each show looks
        // the same. An empty or null text falls back to the btnYes or cancel string.
        String yesLabel = StringUtils.isEmpty(yesText) ? context.getString(R.string.btnYes) : "\t" + yesText + "\t";
        String noLabel = StringUtils.isEmpty(noText) ? context.getString(R.string.cancel) : "\t" + noText + "\t";

        if (null != yesBtnTv) {
            yesBtnTv.setText(yesLabel);
            // A click listener is installed only when one was set. Both buttons pass this dialog
            // and -1 as the which value, and the dialog stays open unless the listener dismisses
            // it.
            if (null != yesListener) {
                final YesNoDialog dialog = this;
                yesBtnTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        yesListener.onClick(dialog, -1);

                    }
                });
            }
        }
        if (null != noBtnTv) {
            noBtnTv.setText(noLabel);
            if (null != noListener) {
                final YesNoDialog dialog = this;
                noBtnTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        noListener.onClick(dialog, -1);
                    }
                });
            }
        }

        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public View getDlgNoBtnView() {
        return noBtnTv;
    }

    @Override
    public AbstractDialog getLayout() {
        return this;
    }

    public void initView() {
        titleTv = (TextView) contentView.findViewById(R.id.txtDlgTitle);
        messageTv = (TextView) contentView.findViewById(R.id.txtDlgShowMsg);
        yesBtnTv = (TextView) contentView.findViewById(R.id.txtDlgBtnYes);
        noBtnTv = (TextView) contentView.findViewById(R.id.txtDlgBtnNo);
    }

    public void setTextGravity(int gravity) {
        // 0 means no change, and a gravity is applied only once messageTv has been found.
        if (gravity == 0)
            return;
        if (null != messageTv)
            messageTv.setGravity(gravity);
    }


    @Override
    public void show() {
        fitTogether();
        super.show();
    }
}
