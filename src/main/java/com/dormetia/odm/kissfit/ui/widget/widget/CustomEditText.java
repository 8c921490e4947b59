/*
 * Limits an EditText to maxLength characters by cutting the text back after every change and
 * keeping the cursor inside the shorter text. Each constructor adds the one watcher that does
 * this.
 */
package com.dormetia.odm.kissfit.ui.widget.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {
    private static final String TAG = "TrueLies" + CustomEditText.class.getName();
    /**
     * Fixed at 30, and nothing shown changes it.
     */
    private int maxLength = 30;
    private Context context = null;

    public CustomEditText(Context context) {
        super(context);
        setContext(context);
        registerWatcher();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
        registerWatcher();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
        registerWatcher();
    }

    private void registerWatcher() {
        // Field initializers run after the super constructor returns and before this constructor
        // body, so textWatcher is already non-null here.
        addTextChangedListener(textWatcher);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Editable editable = getText();
            int length = editable.length();
            // Extra text is cut from the end, not at the insert point. For example, 28 characters
            // plus a 5-character paste at index 10 gives 33, so the first 30 are kept and the last
            // 3 of the old text are lost.
            if (length > maxLength) {
                int selectEndIndex = Selection.getSelectionEnd(editable);
                String string = editable.toString();
                String newString = string.substring(0, maxLength);
                // setText fires this watcher again, but the new length equals maxLength, so the
                // check fails and the recursion stops.
                setText(newString);
                editable = getText();
                int newLength = editable.length();
                // setText moves the selection, so the old end is put back, clamped to the new
                // length. Typing the 31st character leaves the end at 31, which becomes 30.
                if (selectEndIndex > newLength) {
                    selectEndIndex = editable.length();
                }
                Selection.setSelection(editable, selectEndIndex);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
