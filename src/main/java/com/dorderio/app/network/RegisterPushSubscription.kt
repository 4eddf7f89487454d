/*
 * Posts the cmdRegisterPushSubscription bus event, then prepares the editor web viewer with the
 * application context unless called from an active editor.
 */
package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.model.BusEvent
import com.dorderio.app.utilities.editor.EditorWebViewer

suspend fun registerPushSubscription(context: Context, fromActiveEditor: Boolean) {
    BusEvent("cmdRegisterPushSubscription").post()
    if (!fromActiveEditor)
        EditorWebViewer.prepare(context.applicationContext)
}
