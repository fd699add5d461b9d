/*
 * Tests PFDialogUtil's dialog builders on a started game activity. Each dialog is shown and the
 * main looper idled, then a touch outside its window and the back key are sent to see which one
 * closes it. The loading dialog shows its message at full width and closes on back only. The
 * layout and plain-view forms close on neither. The four-argument form with true, false closes on
 * back only and lays its view out at wrap-content width; with true, true it also closes on an
 * outside touch.
 */
package com.prilevio.plat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.ioe.global.GameActivity;
import com.prilevio.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PFDialogUtilTest {

    private Activity activity;

    @Before
    public void startGame() {
        // Each test gets a fresh activity, so no dialog carries over between tests.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private static void show(Dialog dialog) {
        dialog.show();
        // Idling runs the posted work of show, so the dialog is actually on screen before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The same instance must be ShadowDialog's latest, which proves this dialog and not
        // another was the one shown.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** A touch outside the dialog's window, then the back key; true when the touch closed it. */
    private static boolean touchOutsideCloses(Dialog dialog) {
        // Dialog.onTouchEvent cancels the dialog for this event only when it was set to close on
        // touch outside, and isShowing then reports the result.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -50, -50, 0));
        return !dialog.isShowing();
    }

    private static boolean backCloses(Dialog dialog) {
        // onBackPressed cancels only a cancelable dialog.
        dialog.onBackPressed();
        return !dialog.isShowing();
    }

    @Test
    public void loadingDialogShowsItsMessageAndClosesOnBackOnly() {
        Dialog dialog = PFDialogUtil.createLoadingDialog(activity, "Loading...");
        show(dialog);

        TextView message = dialog.findViewById(R.id.pf_dialog_loading_text);
        assertEquals("Loading...", message.getText().toString());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, message.getLayoutParams().width);
        // The outside touch is tried first because a close by back would leave nothing to test
        // afterwards.
        assertFalse(touchOutsideCloses(dialog));
        assertTrue(backCloses(dialog));
    }

    @Test
    public void dialogsFromALayoutOrAViewCloseOnlyAsGiven() {
        Dialog fromLayout = PFDialogUtil.createDialog(activity, R.layout.pf_loading);
        show(fromLayout);
        assertTrue(fromLayout.findViewById(R.id.pf_dialog_loading_text) instanceof TextView);
        assertFalse(touchOutsideCloses(fromLayout));
        assertFalse(backCloses(fromLayout));

        TextView content = new TextView(activity);
        Dialog fromView = PFDialogUtil.createDialog(activity, content);
        show(fromView);
        // A view handed to the two-argument form gets match-parent width, unlike the four-argument
        // form below.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getLayoutParams().width);
        assertFalse(touchOutsideCloses(fromView));
        assertFalse(backCloses(fromView));

        TextView wrapped = new TextView(activity);
        Dialog backOnly = PFDialogUtil.createDialog(activity, wrapped, true, false);
        show(backOnly);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, wrapped.getLayoutParams().width);
        assertFalse(touchOutsideCloses(backOnly));
        assertTrue(backCloses(backOnly));

        // Only the outside touch is checked here, since back closing with the first flag true is
        // already shown above.
        Dialog both = PFDialogUtil.createDialog(activity, new TextView(activity), true, true);
        show(both);
        assertTrue(touchOutsideCloses(both));
    }
}
