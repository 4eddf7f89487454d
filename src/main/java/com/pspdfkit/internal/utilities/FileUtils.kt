package com.pspdfkit.internal.utilities

import android.net.Uri

internal object FileUtils {
    /** The last path segment of [uri] without its extension. */
    @JvmStatic
    fun getFileNameWithoutExtension(uri: Uri): String? = uri.lastPathSegment?.substringAfterLast('/')?.let {
        if (it.lastIndexOf('.') > 0) it.substringBeforeLast('.') else it
    }
}
