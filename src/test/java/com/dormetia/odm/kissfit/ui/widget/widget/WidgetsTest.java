/*
 * Robolectric tests for two widget behaviours on one bare activity: FenvatiaDraweeView dropping
 * its previous image when given a null URL, and dialog button labels keeping the same text when a
 * dialog is shown again or built twice.
 */
package com.dormetia.odm.kissfit.ui.widget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import com.dormetia.odm.kissfit.R;
import com.dormetia.odm.kissfit.ui.widget.widget.dialog.YesNoDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own fully set-up activity to
     * host the view and the dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aNullUrlDropsThePreviousImage() {
        FenvatiaDraweeView view = new FenvatiaDraweeView(activity);
        activity.setContentView(view);
        view.displayImage("res:///" + R.drawable.ic_male, 0, 0, null);
        assertNotNull(view.getController());

        // The flag starts true, so the assertion below fails unless the callback actually ran and
        // reported false.
        final boolean[] loaded = {true};
        view.displayImage(null, R.drawable.ic_female, 0, ok -> loaded[0] = ok);
        assertFalse(loaded[0]);
        // A null URL clears the controller rather than keeping the first image's, even though a
        // placeholder resource is passed.
        assertNull(view.getController());
    }

    @Test
    public void aButtonLabelStaysTheSameEachTimeItIsShown() {
        YesNoDialog twice = new YesNoDialog(activity, "Delete?");
        twice.setBtnYesText("Delete", null);
        twice.show();
        twice.dismiss();
        // Showing the dialog a second time must not pad the label again: there is one pair of tabs
        // around the text, not two.
        twice.show();
        assertEquals("\tDelete\t", ((TextView) twice.findViewById(R.id.txtDlgBtnYes)).getText().toString());

        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity, "Saved").setButtonText("Close", null);
        // The first dialog is discarded; the second create must build its label from the plain
        // text again, not from the first result.
        builder.create();
        CustomDialog again = builder.create();
        assertEquals("\tClose\t", ((TextView) again.findViewById(R.id.txtBtnOk)).getText().toString());
    }
}
