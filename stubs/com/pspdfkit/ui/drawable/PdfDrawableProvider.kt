/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a source of drawables drawn over pages. */
package com.pspdfkit.ui.drawable

abstract class PdfDrawableProvider
