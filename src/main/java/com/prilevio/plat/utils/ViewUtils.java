package com.prilevio.plat.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.core.base.utils.ResUtil;

/**
 * Small dialogs of the platform screens.
 */
public class ViewUtils {

    /** Gets the text the player typed when the dialog's confirm button is tapped. */
    public interface OnDialogSelectStr {
        void onSelect(String msg);
    }

    /**
     * Shows a dialog with the given layout and style, which holds an EditText "dialog_edittext"
     * and a confirm view "dialog_confirm"; confirm hands the typed text (trimmed) to the listener
     * and closes the dialog.
     */
    public static void createToast(Context context, int layoutId, int styleId, final OnDialogSelectStr listener) {
        final Dialog dialog = new Dialog(context, styleId);
        dialog.setContentView(layoutId);
        // Both views are found by name at run time, so the given layout must define exactly these
        // two names.
        final EditText editText = dialog.findViewById(ResUtil.findViewIdByName(context, "dialog_edittext"));
        dialog.findViewById(ResUtil.findViewIdByName(context, "dialog_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first; the EditText still holds its text when it is read below.
                dialog.dismiss();
                // With a null listener, confirm only closes the dialog.
                if (listener != null) {
                    listener.onSelect(editText.getText().toString().trim());
                }
            }
        });
        dialog.show();
    }
}
