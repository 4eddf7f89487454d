/*
 * Draws one signature inside the padded area. An image signature is stretched to fill that area.
 * Otherwise the ink points of all lines are measured, and every line is added to one path, scaled
 * uniformly and anchored at the area's top-left.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import com.pspdfkit.signatures.Signature

/** Shows a signature: its bitmap, or its ink lines scaled to fit the view. */
internal class SignatureView(context: Context) : View(context) {
    private var signature: Signature? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
    }

    fun setSignature(signature: Signature) {
        this.signature = signature
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val signature = signature ?: return
        val view = RectF(paddingLeft.toFloat(), paddingTop.toFloat(), (width - paddingRight).toFloat(), (height - paddingBottom).toFloat())
        signature.bitmap?.let {
            canvas.drawBitmap(it, null, view, null)
            return
        }
        val points = signature.lines.flatten()
        if (points.isEmpty()) return
        val bounds = RectF(points.minOf { it.x }, points.minOf { it.y }, points.maxOf { it.x }, points.maxOf { it.y })
        // Using one scale for both axes keeps the shape; for example, bounds of 200×50 in a
        // 100×100 area give min(0.5, 2) = 0.5. Extents under 1 count as 1, so a single dot or a
        // perfectly flat stroke never divides by zero.
        val scale = minOf(view.width() / bounds.width().coerceAtLeast(1f), view.height() / bounds.height().coerceAtLeast(1f))
        paint.color = signature.inkColor
        val path = Path()
        // Empty lines are skipped, so each line starts its own subpath with moveTo at its first
        // point.
        signature.lines.filter { it.isNotEmpty() }.forEach { line ->
            line.forEachIndexed { i, p ->
                val x = view.left + (p.x - bounds.left) * scale
                val y = view.top + (p.y - bounds.top) * scale
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
        }
        canvas.drawPath(path, paint)
    }
}
