/*
 * The three outcomes of starting a camera capture; only Success carries a request code and URI.
 */
package com.pspdfkit.internal.utilities

import android.net.Uri

internal sealed class CameraIntentResult {
    object NoCamera : CameraIntentResult()
    object FileCreationFailed : CameraIntentResult()
    data class Success(val requestCode: Int, val uri: Uri) : CameraIntentResult()
}
