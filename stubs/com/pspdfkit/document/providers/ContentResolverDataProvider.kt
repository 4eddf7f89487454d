/* Stand-in for the PDF SDK's public API (the SDK can't be had here): document bytes read through the content resolver. */
package com.pspdfkit.document.providers

import android.net.Uri
import com.pspdfkit.internal.utilities.ApplicationContextProvider

class ContentResolverDataProvider(val uri: Uri) : DataProvider {
    private val bytes: ByteArray by lazy {
        ApplicationContextProvider.applicationContext.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
    }

    override val size: Long get() = bytes.size.toLong()
    override val title: String? get() = uri.lastPathSegment

    override fun read(size: Long, offset: Long): ByteArray = bytes.copyOfRange(offset.toInt(), minOf(bytes.size, (offset + size).toInt()))
}
