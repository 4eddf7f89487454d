/*
 * Sends a still image through an ACTION_SEND intent, but only when hideProgress returns true.
 */
package com.dorderio.dynamic

import android.content.Intent
import android.net.Uri
import com.dorderio.core.util.prepareIntent

internal fun VideoEditorActivity.sendStillImage(uri: Uri, jpg: Boolean) {
    if (hideProgress()) {
        val i = Intent(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_STREAM, uri)
        i.type = if (jpg) "image/jpeg" else "image/png"
        // Lets the receiving app read the stream URI; assignment replaces any earlier flags.
        i.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION

        prepareIntent(i)

        startActivity(i)
    }
}
