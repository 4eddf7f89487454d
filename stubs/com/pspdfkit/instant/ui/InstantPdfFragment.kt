/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the document fragment of an Instant (synced) document. */
package com.pspdfkit.instant.ui

import com.pspdfkit.ui.PdfFragment

open class InstantPdfFragment : PdfFragment()
