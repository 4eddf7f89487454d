/* Stand-in for the PDF SDK's public API (the SDK can't be had here): document view configuration. */
package com.pspdfkit.configuration

import com.pspdfkit.configuration.page.PageScrollDirection

data class PdfConfiguration(
    val scrollDirection: PageScrollDirection = PageScrollDirection.HORIZONTAL,
    val isFirstPageAlwaysSingle: Boolean = true,
    val annotationEditingEnabled: Boolean = true,
)
