/*
 * Turns a PointF into text with its own toString, in a form joinToString can take as its
 * transform.
 */
package com.pspdfkit.internal.document.processor

import android.graphics.PointF

internal object PointFToStringFunction : Function1<PointF, CharSequence> {
    override fun invoke(it: PointF): CharSequence = it.toString()
}
