/*
 * Dismiss listener bound to one VideoProjectRedirectActivity that finishes the activity whenever
 * the dialog goes away, whatever caused the dismissal.
 */
package com.dorderio.app;

import android.content.DialogInterface;

public final class VideoProjectDismissListener implements DialogInterface.OnDismissListener {
    public final VideoProjectRedirectActivity activity;

    public VideoProjectDismissListener(VideoProjectRedirectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
