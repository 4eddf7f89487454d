/*
 * Dismiss listener bound to one PdfRedirectActivity that finishes the activity whenever the dialog
 * goes away, whatever caused the dismissal.
 */
package com.dorderio.app;

import android.content.DialogInterface;

public final class PdfRedirectDismissListener implements DialogInterface.OnDismissListener {
    public final PdfRedirectActivity activity;

    public PdfRedirectDismissListener(PdfRedirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
