/*
 * Dismiss listener bound to one RedirectActivity that finishes the activity whenever the dialog
 * goes away, whatever caused it.
 */
package com.dorderio.app;

import android.content.DialogInterface;

public final class RedirectDismissListener implements DialogInterface.OnDismissListener {
    public final RedirectActivity activity;

    public RedirectDismissListener(RedirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
