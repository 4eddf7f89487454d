/*
 * Builds a tiled checker pattern as a BitmapShader. The companion draws a two-by-two cell bitmap
 * with translucent dark cells on one diagonal, covers it with the fill color, and repeats it in
 * both directions. An instance only picks the cell size from a target width and delegates to the
 * companion.
 */
package com.dorderio.app.utilities

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import com.dorderio.core.base.px
import com.dorderio.core.base.pxInt

class CheckerboardShader {

    companion object {
        private const val THRESHOLD_DP = 36
        private const val SMALL_CHECKER_DP = 3
        private const val LARGE_CHECKER_DP = 8

        /**
         * For checkerBoardSize 4 the bitmap is 8×8: cells (0,0)-(4,4) and (4,4)-(8,8) get the dark
         * tint, and the other two stay transparent until the fill pass.
         */
        fun createCheckerboard(@IntRange(from = 1) checkerBoardSize: Int, @ColorInt fillColor: Int): BitmapShader {
            val width = checkerBoardSize * 2
            val height = width

            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
                // translucent black squares
                color = 0x22000000
            }

            val canvas = Canvas(bitmap)
            val rect = Rect(0, 0, checkerBoardSize, checkerBoardSize)

            canvas.drawRect(rect, paint)
            rect.offset(checkerBoardSize, checkerBoardSize)
            canvas.drawRect(rect, paint)

            // The fill covers the whole bitmap after the cells, so the pattern shows only through
            // a translucent fillColor; an opaque one hides it.
            rect.set(0, 0, width, height)
            paint.color = fillColor
            canvas.drawRect(rect, paint)

            return BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
    }

    private val thresholdPx = THRESHOLD_DP.pxInt
    private val smallCheckerPx = SMALL_CHECKER_DP.px.toInt()
    private val largeCheckerPx = LARGE_CHECKER_DP.px.toInt()

    /**
     * A width below thresholdPx uses the larger cells; a width at or above it uses the smaller
     * ones.
     */
    fun createShader(@IntRange(from = 0) width: Int, @ColorInt fillColor: Int): BitmapShader {
        val size = if (width < thresholdPx)
            largeCheckerPx else
            smallCheckerPx

        return createCheckerboard(size, fillColor)
    }
}
