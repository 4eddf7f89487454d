/*
 * A snackbar callback that clears the activity's connection bar reference once the bar is
 * dismissed.
 */
package com.dorderio.app.activity.main

import com.google.android.material.snackbar.Snackbar

class SnackbarDismissCallback(private val activity: DesignEditorActivity) : Snackbar.Callback() {
    override fun onDismissed(snackbar: Snackbar?, event: Int) {
        activity.connectionBarRef = null
        // Detaches itself so that the snackbar keeps no link back to the activity.
        snackbar?.removeCallback(this)
    }
}
