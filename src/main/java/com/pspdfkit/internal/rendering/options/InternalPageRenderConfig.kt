package com.pspdfkit.internal.rendering.options

import com.pspdfkit.document.PdfDocument

/** What a page render needs: the page, the bitmap size and the render flags. */
data class InternalPageRenderConfig(
    val document: PdfDocument,
    val pageIndex: Int,
    val bitmapWidth: Int,
    val bitmapHeight: Int,
    val renderFlags: Int = 0,
    val redactionPreviewEnabled: Boolean = false,
    val renderText: Boolean = true,
)
