/*
 * Turns touch input into strokes: each press starts a Line, and moves add points to it. Every
 * redraw paints all strokes as one path, and currentlyDrawnSignature builds a Signature from the
 * same points in a fixed ink colour. Once a stylus is seen while auto-detection is on, touches
 * from other tools are refused. Canvas listener callbacks report the start of drawing, updates and
 * clearing.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.view.MotionEvent
import com.pspdfkit.signatures.Signature

/** Records the ink lines drawn with a finger or stylus. */
internal class DrawElectronicSignatureCanvasView(context: Context) : SignatureCanvasView(context) {

    /**
     * One stroke, stored as its touch points in order.
     */
    class Line(val points: MutableList<PointF> = mutableListOf()) {
        val pointCount: Int get() = points.size
    }

    /** Whether a stylus, once used, is the only tool that draws. */
    var enableStylusAutoDetection = true
    /**
     * Only ever set to true in this class; clearCanvas does not reset it.
     */
    private var stylusDetected = false
    private val lines = mutableListOf<Line>()
    /**
     * The same colour is used for painting and for the created Signature.
     */
    private val inkColor = Color.rgb(34, 110, 226)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // The stroke is 3dp in pixels; for example, 6 px at density 2.
        strokeWidth = 3 * resources.displayMetrics.density
        color = inkColor
    }

    /**
     * Returns null rather than an empty list, so currentlyDrawnSignature is null on an empty
     * canvas.
     */
    val currentLines: List<Line>? get() = lines.takeIf { it.isNotEmpty() }

    /** The signature drawn so far, or null while the canvas is empty. */
    val currentlyDrawnSignature: Signature?
        get() = currentLines?.let { drawn -> Signature(inkColor, drawn.map { it.points.toList() }) }

    /**
     * Each stroke's points are copied with toList, so further drawing does not change this data.
     * The result is an empty list when nothing is drawn.
     */
    fun createCurrentlyDrawnSignatureUiData() = SignatureUiData(lines.map { it.points.toList() })

    fun clearCanvas() {
        lines.clear()
        invalidate()
        canvasListener?.onSignatureCanvasCleared()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only the tool of the first pointer is looked at.
        val stylus = event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS
        if (enableStylusAutoDetection && stylus) stylusDetected = true
        // Returning false declines the event. After a stylus has been seen, a finger stroke is
        // therefore not drawn.
        if (stylusDetected && !stylus) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each press starts a new stroke, so separate strokes are never joined.
                lines += Line(mutableListOf(PointF(event.x, event.y)))
                canvasListener?.onDrawingStart()
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // A move or lift without an earlier press has no stroke to extend, so it is
                // declined.
                val line = lines.lastOrNull() ?: return false
                // Batched samples are added before the current point, in order, so fast strokes
                // keep their intermediate points.
                for (i in 0 until event.historySize) line.points += PointF(event.getHistoricalX(i), event.getHistoricalY(i))
                line.points += PointF(event.x, event.y)
                canvasListener?.onDrawingUpdated()
            }
        }
        // This is reached for every accepted event, including actions not handled above.
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        // The path is rebuilt from every point on each draw. moveTo at each stroke's first point
        // keeps the strokes separate.
        val path = Path()
        lines.forEach { line ->
            line.points.forEachIndexed { i, p -> if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y) }
        }
        canvas.drawPath(path, paint)
    }
}
