package com.pspdfkit.internal.model

/** A rectangle in PDF coordinates (top above bottom). */
data class PdfRect(val left: Float, val top: Float, val right: Float, val bottom: Float)
