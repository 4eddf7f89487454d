/*
 * Draws the bound stamp's bitmap stretched over the whole view, and redraws whenever a new
 * annotation is bound.
 */
package com.pspdfkit.internal.instant.views.annotations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.views.annotations.AnnotationView

/** Shows the image of an Instant image stamp scaled to the view. */
internal class InstantStampAnnotationView(
    context: Context,
    private val configuration: PdfConfiguration,
    private val document: PdfDocument,
) : View(context), AnnotationView<StampAnnotation> {
    override var annotation: StampAnnotation? = null
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn without an annotation or a bitmap; the null source rect takes the whole
        // bitmap, so its aspect ratio is not kept.
        val bitmap = annotation?.bitmap ?: return
        canvas.drawBitmap(bitmap, null, Rect(0, 0, width, height), null)
    }
}
