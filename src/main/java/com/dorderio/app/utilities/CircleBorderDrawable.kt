/*
 * Draws a circle centered in its bounds in three layers: a backing disc one pixel smaller than the
 * fill, the fill, and an optional stroked ring at its own radius. Fill colors that are not fully
 * opaque are painted through a checkerboard shader. Radii and stroke width arrive in dp and are
 * converted once in the constructor. updatePaints rebuilds the fill paint and syncs alpha and the
 * enabled color, and it runs again on bounds, state and alpha changes. Instances come only from
 * the companion factories, since the constructor is private.
 */
package com.dorderio.app.utilities

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import com.dorderio.core.base.px

class CircleBorderDrawable : Drawable {

    companion object {
        const val DEFAULT_CIRCLE_RADIUS_DP = 8f
        const val DEFAULT_BORDER_RADIUS_DP = 10f
        const val DEFAULT_BORDER_WIDTH_DP = 1f

        /**
         * The circle radius is 0, so only the ring is meant to show; because TRANSPARENT has alpha
         * 0, the constructor still creates a checkerboard for this fill.
         */
        fun createBorder(@ColorInt borderColor: Int, borderRadiusDp: Float, borderWidthDp: Float): CircleBorderDrawable =
            CircleBorderDrawable(borderColor, Color.TRANSPARENT, 0f, borderRadiusDp, borderWidthDp)

        /** Creates a filled circle with a uniform [borderColor] of 1 DP width drawn on a radius of [DEFAULT_BORDER_RADIUS_DP] DP. */
        fun createFilled(@ColorInt borderColor: Int, @ColorInt fillColor: Int): CircleBorderDrawable =
            CircleBorderDrawable(
                borderColor, fillColor,
                DEFAULT_CIRCLE_RADIUS_DP, DEFAULT_BORDER_RADIUS_DP, DEFAULT_BORDER_WIDTH_DP
            )

        fun createCustom(
            @ColorInt borderColor: Int, @ColorInt fillColor: Int,
            circleRadiusDp: Float, borderRadiusDp: Float, borderWidthDp: Float
        ): CircleBorderDrawable =
            CircleBorderDrawable(borderColor, fillColor, circleRadiusDp, borderRadiusDp, borderWidthDp)
    }

    val borderColor: Int
    val fillColor: Int

    private val fillPaint = Paint()
    private val borderPaint = Paint()
    private val outlinePaint = Paint()
    private val circleRadius: Float
    private val circleBorderRadius: Float

    private var alpha = 255
    private var enabled = true

    /**
     * Non-null only when the fill alpha is below 255; whether it is set decides between a plain
     * color and a shader in updatePaints.
     */
    private var checkerboard: CheckerboardShader? = null

    private constructor(
        @ColorInt borderColor: Int, @ColorInt fillColor: Int,
        circleRadiusDp: Float, circleBorderRadiusDp: Float, borderWidthDp: Float
    ) {
        this.borderColor = borderColor
        this.fillColor = fillColor

        borderPaint.color = borderColor
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = borderWidthDp.px
        borderPaint.isAntiAlias = true

        outlinePaint.style = Paint.Style.FILL
        outlinePaint.isAntiAlias = true
        outlinePaint.color = Color.WHITE

        circleRadius = circleRadiusDp.px
        circleBorderRadius = circleBorderRadiusDp.px

        // non-opaque fills are drawn over a checkerboard
        if (Color.alpha(fillColor) != 255)
            checkerboard = CheckerboardShader()

        updatePaints()
    }

    /**
     * reset() would drop the filter given to setColorFilter, so the filter is saved first and
     * restored at the end. The shader is rebuilt from the current bounds width, so its cell size
     * follows the drawable's size.
     */
    private fun updatePaints() {
        fillPaint.apply {
            val filter = colorFilter
            reset()

            style = Paint.Style.FILL
            isAntiAlias = true

            checkerboard.let { checkerboard ->
                if (checkerboard == null)
                    color = fillColor
                else
                    shader = checkerboard.createShader(bounds.width(), fillColor)
            }

            // Set after the color or shader, because setting color also overwrites the paint's
            // alpha.
            alpha = this@CircleBorderDrawable.alpha
            colorFilter = filter
        }

        borderPaint.alpha = alpha
        // The backing disc turns gray while disabled; enabled is updated by onStateChange.
        outlinePaint.color = if (enabled) Color.WHITE else Color.GRAY
    }

    override fun draw(canvas: Canvas) {
        val width = bounds.width()
        val height = bounds.height()

        val x = width / 2f
        val y = height / 2f

        // The backing disc's radius is 1px smaller than the fill, so it stays inside the fill's
        // edge.
        canvas.drawCircle(x, y, circleRadius - 1f, outlinePaint)
        canvas.drawCircle(x, y, circleRadius, fillPaint)

        // A ring radius of zero or less skips the border entirely.
        if (circleBorderRadius > 0f)
            canvas.drawCircle(x, y, circleBorderRadius, borderPaint)
    }

    override fun getAlpha(): Int = alpha

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        updatePaints()
    }

    override fun onStateChange(stateSet: IntArray): Boolean {
        // Enabled only if the state set contains state_enabled. The return value is true only when
        // that flag flipped, but paints are refreshed either way.
        val cEnabled = stateSet.any { it == android.R.attr.state_enabled }
        val needsInvalidate = cEnabled != enabled
        enabled = cEnabled

        updatePaints()

        return needsInvalidate
    }

    override fun setAlpha(@IntRange(from = 0L, to = 255L) alpha: Int) {
        this.alpha = alpha
        updatePaints()
        invalidateSelf()
    }

    /**
     * Only the fill paint takes the filter, and updatePaints preserves it across its reset.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun isStateful(): Boolean = true
}
