/*
 * Builds a fixed-size, centered dialog with a title, a message and one confirm button.
 * DialogBuilder collects the texts, the listener and the message size through chained setters.
 * create() inflates the layout, fills its views from those fields and sizes the window. The fields
 * are read only inside create(), so setters called afterwards affect only dialogs created later.
 * The dialog cannot be closed by touching outside it.
 */
package com.dormetia.odm.kissfit.ui.widget.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.common.util.SystemUtil;

import org.apache.commons.lang.StringUtils;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class DialogBuilder {
        private Context context;
        private String title = null;
        private String message = null;
        private String buttonText = null;
        /**
         * Called with the dialog and DialogInterface.BUTTON_POSITIVE when the confirm button is
         * tapped. The button does nothing else, so dismissing the dialog is up to this listener.
         */
        private DialogInterface.OnClickListener clickListener;
        /**
         * Message text size in sp. The default -1, or any value of zero or below, keeps the size
         * given by the layout.
         */
        private int messageTextSize = -1;
        private View contentView;

        /**
         * Constructor using a context for this builder and the {@link CustomDialog}
         * it creates.
         */
        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder(Context context, String msg) {
            this.context = context;
            message = msg;
        }

        public DialogBuilder(Context context, String title, String msg) {
            this.context = context;
            this.title = title;
            this.message = msg;
        }

        /**
         * Create the custom dialog
         */
        public CustomDialog create() {
            // The layout is inflated with a null parent because the dialog becomes its parent
            // through setContentView.
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.dialog);
            View layout = inflater.inflate(R.layout.ymdialog_deluser, null);
            dialog.setContentView(layout);
            // set the dialog title
            ((TextView) layout.findViewById(R.id.txtTile)).setText(StringUtils.isEmpty(title) ? context
                .getResources().getString(R.string.hint) : title);
            // Null or empty text falls back to the "ok" string. Custom text gets a tab on each
            // side. The field keeps the text as set, so a second create() shows the same label.
            String btnText = StringUtils.isEmpty(buttonText) ? context.getResources().getString(R.string.ok)
                : "\t" + buttonText + "\t";
            // set the confirm button
            if (btnText != null) {
                ((TextView) layout.findViewById(R.id.txtBtnOk)).setText(btnText);
                // Without a listener the button still shows its text, but taps on it do nothing.
                if (clickListener != null) {
                    ((TextView) layout.findViewById(R.id.txtBtnOk))
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.txtBtnOk).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                // Reached only for a non-null message. With null, the text view keeps whatever the
                // inflated layout gave it, while an empty string clears it.
                TextView showMsg = (TextView) layout.findViewById(R.id.txtShowMsg);
                showMsg.setText(message);
                // For example, setMessageTextSize(16) gives 16sp, and the default -1 skips this
                // call.
                if (messageTextSize > 0) {
                    showMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageTextSize);
                }
            } else if (contentView != null) {
            }
            // The same layout, now filled in, is set again before the window attributes are read
            // and changed.
            dialog.setContentView(layout);
            // The attributes are edited here and only take effect once they are passed back
            // through setAttributes below.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            // Width and height come from 200 and 130 passed through SystemUtil.dipTopx with this
            // context. The window size therefore does not grow with a long message.
            lp.width = SystemUtil.dipTopx(context, 200.0F);
            lp.height = SystemUtil.dipTopx(context, 130.0F);
            lp.format = PixelFormat.TRANSLUCENT;

            dialog.getWindow().setAttributes(lp);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        /**
         * The resource is resolved to text right away through the builder's context, not when
         * create() runs.
         */
        public DialogBuilder setButtonText(int textId, DialogInterface.OnClickListener listener) {
            this.buttonText = (String) context.getText(textId);
            this.clickListener = listener;
            return this;
        }

        /**
         * Sets only the listener and keeps any text already set. With no text set, the button
         * reads the "ok" string.
         */
        public DialogBuilder setButtonText(DialogInterface.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public DialogBuilder setButtonText(String text, DialogInterface.OnClickListener listener) {
            this.buttonText = text;
            this.clickListener = listener;
            return this;
        }

        public DialogBuilder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public DialogBuilder setMessage(int msgId) {
            message = (String) context.getText(msgId);
            return this;
        }

        public DialogBuilder setMessage(String mes) {
            message = mes;
            return this;
        }

        public DialogBuilder setMessageTextSize(int size) {
            messageTextSize = size;
            return this;
        }

        public DialogBuilder setTitle(int titleId) {
            title = (String) context.getText(titleId);
            return this;
        }

        /**
         * A null or empty title is replaced by the hint string when create() runs.
         */
        public DialogBuilder setTitle(String t) {
            title = t;
            return this;
        }
    }
}
