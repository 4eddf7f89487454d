/*
 * Turns a click on any view into dismissing one AlertDialog, fixed at construction, by passing it
 * to the shared dismissDialog helper.
 */
package com.dorderio.app;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorderio.core.util.HelpersKt;

public final class AlertDialogDismissClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public AlertDialogDismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        HelpersKt.dismissDialog(dialog);
    }
}
