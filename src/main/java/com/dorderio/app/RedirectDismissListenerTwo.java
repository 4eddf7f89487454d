/*
 * Dismiss listener holding one RedirectActivity; any dismissal of the dialog it is attached to
 * finishes that activity.
 */
package com.dorderio.app;

import android.content.DialogInterface;

public final class RedirectDismissListenerTwo implements DialogInterface.OnDismissListener {
    public final RedirectActivity activity;

    public RedirectDismissListenerTwo(RedirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
