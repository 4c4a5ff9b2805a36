/*
 * Builds a single-button alert through AlertDialogBuilder with cancelling turned off, and runs an
 * optional callback when that button is pressed.
 */
package com.caldario.epaper.modules.scan.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.caldario.mobilelib.widget.AlertDialogBuilder;

/**
 * Dialogs of the scanner.
 */
public class ScanDialogUtil {

    public interface OnConfirmListener {
        void onConfirm();
    }

    /** Shows text (for example a scanned text that is no address) with one button. */
    public static void showTip(Activity activity, int titleId, String message, int buttonId,
                               final OnConfirmListener listener) {
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.setTitle(titleId);
        builder.setMessage(message);
        // Turns cancelling off, which leaves the button as the way the dialog is meant to be
        // closed, so the listener isn't bypassed.
        builder.setCancelable(false);
        builder.setPositiveButton(buttonId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the listener runs. A null listener just closes
                // it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        builder.show();
    }
}
