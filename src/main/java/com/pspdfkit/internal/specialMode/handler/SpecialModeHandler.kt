package com.pspdfkit.internal.specialMode.handler

import android.content.Context
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.ui.PdfFragment

/** A special mode of the document fragment as its page handlers see it: the fragment and the current annotation look. */
internal interface SpecialModeHandler {
    val context: Context
    val fragment: PdfFragment
    val color: Int
    val alpha: Float

    /** Lets the user write the contents of [annotation]. */
    fun showAnnotationEditor(annotation: Annotation)
}
