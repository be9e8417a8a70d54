/*
 * Shows a ConfirmDialog over a plain Activity and checks both buttons. The message goes into the
 * textview and the OK label onto the ok button. A click on either button closes the dialog, but
 * only OK sets confirmed.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.Button;
import android.widget.TextView;

import info.thana.dictionarychinese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** ConfirmDialog: OK confirms and closes; Cancel closes without confirming. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreDialogTest {

    private ConfirmDialog showDialog() {
        // setup takes the activity through create, start and resume, so the dialog has a running
        // activity to show over.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The message and the OK label given here are read back from the dialog's views below.
        ConfirmDialog dialog = new ConfirmDialog(activity, "History", "Clear all?", "CLEAR");
        dialog.show();
        return dialog;
    }

    @Test
    public void okConfirmsAndCloses() {
        ConfirmDialog dialog = showDialog();
        assertEquals("Clear all?", ((TextView) dialog.findViewById(R.id.textview)).getText().toString());
        Button ok = dialog.findViewById(R.id.ok);
        assertEquals("CLEAR", ok.getText().toString());
        ok.performClick();
        assertTrue(dialog.confirmed);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelClosesWithoutConfirming() {
        ConfirmDialog dialog = showDialog();
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.confirmed);
        assertFalse(dialog.isShowing());
    }
}
