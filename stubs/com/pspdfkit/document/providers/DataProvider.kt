/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a provider of document bytes. */
package com.pspdfkit.document.providers

interface DataProvider {
    val size: Long
    val title: String?
    fun read(size: Long, offset: Long): ByteArray
}
