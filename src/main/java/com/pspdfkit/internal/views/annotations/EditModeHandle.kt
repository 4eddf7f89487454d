package com.pspdfkit.internal.views.annotations

import androidx.annotation.IntDef

/** The handle a selection edit started from: a scale handle, or the index of an edit handle (-1 for none). */
internal data class EditModeHandle(val scaleHandle: AnnotationSelectionLayout.ScaleHandle? = null, @EditHandle val editHandle: Int = -1)

/** Index of an edit handle of a line or polyline (one per point). */
@IntDef(open = true)
@Retention(AnnotationRetention.SOURCE)
internal annotation class EditHandle

