/*
 * Draws the stamp annotation's bitmap scaled into the bounds when it has one. Otherwise it strokes
 * a rounded frame in the stamp colour and writes the title and any subtitle centred inside.
 * setIntrinsicSize sets both the reported intrinsic size and the bounds; until it is called, both
 * intrinsic dimensions are -1. setAlpha is also kept in drawAlpha so the text path can combine it
 * with the colour's own alpha.
 */
package com.pspdfkit.internal.annotations.drawing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.pspdfkit.annotations.StampAnnotation

/** Draws a stamp annotation: its bitmap, or its title (and subtitle) in its colour inside a rounded border. */
class StampDrawable(context: Context, private val annotation: StampAnnotation) : Drawable() {
    /**
     * Used to turn the 2dp stroke and the 4dp corner radius into pixels.
     */
    private val density = context.resources.displayMetrics.density
    private var width = -1
    private var height = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var drawAlpha = 255

    fun setIntrinsicSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        setBounds(0, 0, width, height)
    }

    override fun getIntrinsicWidth() = width

    override fun getIntrinsicHeight() = height

    override fun draw(canvas: Canvas) {
        val box = RectF(bounds)
        annotation.bitmap?.let {
            // The bitmap is drawn with the shared paint, so setAlpha and setColorFilter also
            // affect it. The return skips the frame and text.
            canvas.drawBitmap(it, null, box, paint)
            return
        }
        val stroke = 2 * density
        paint.color = annotation.color
        // Multiplies the colour's alpha by setAlpha: a colour alpha of 128 with drawAlpha 255
        // gives 128, and with drawAlpha 128 gives 64.
        paint.alpha = Color.alpha(annotation.color) * drawAlpha / 255
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = stroke
        // The stroke is centred on the path, so insetting by its width keeps the whole border
        // inside the bounds.
        box.inset(stroke, stroke)
        canvas.drawRoundRect(box, 4 * density, 4 * density, paint)
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.CENTER
        val lines = listOfNotNull(annotation.title, annotation.subtitle)
        // The text height splits the inset box into one part more than there are lines. A 100px
        // box with a title and subtitle gets 33.3px text, with baselines about 40px and 73px below
        // its top.
        paint.textSize = box.height() / (lines.size + 1)
        lines.forEachIndexed { i, line -> canvas.drawText(line, box.centerX(), box.top + paint.textSize * (i + 1.2f), paint) }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        drawAlpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
