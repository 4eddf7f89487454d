/*
 * Stand-in for materialrangebar's RangeBar (com.appyvet:materialrangebar), which is not served: a bar with two pins
 * over the ticks tickStart..tickEnd; dragging a pin moves it and reports the new range, as the library does.
 */
package com.appyvet.materialrangebar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * XML attributes are only passed on to View and none are read, unlike the library, which takes its
 * ticks, colours and pin settings from its own attributes.
 */
class RangeBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnRangeBarChangeListener {
        fun onRangeChangeListener(rangeBar: RangeBar, leftPinIndex: Int, rightPinIndex: Int, leftPinValue: String, rightPinValue: String)
        fun onTouchStarted(rangeBar: RangeBar)
        fun onTouchEnded(rangeBar: RangeBar)
    }

    private var listener: OnRangeBarChangeListener? = null
    private var tickStart = 0f
    private var tickEnd = 5f
    private var tickInterval = 1f
    private var draggingLeft: Boolean? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0, 150, 136); strokeWidth = 6f }

    var leftIndex = 0
        private set
    var rightIndex = tickCount - 1
        private set

    val tickCount: Int get() = ((tickEnd - tickStart) / tickInterval).toInt() + 1

    fun setOnRangeBarChangeListener(l: OnRangeBarChangeListener?) {
        listener = l
    }

    fun setTickStart(value: Float) = setTicks(value, tickEnd, tickInterval)

    fun setTickEnd(value: Float) = setTicks(tickStart, value, tickInterval)

    fun setTickInterval(value: Float) = setTicks(tickStart, tickEnd, value)

    private fun setTicks(start: Float, end: Float, interval: Float) {
        require(end > start && interval > 0) { "Invalid ticks $start..$end by $interval" }
        tickStart = start
        tickEnd = end
        tickInterval = interval
        setRangePinsByIndices(0, tickCount - 1)
    }

    fun setRangePinsByIndices(leftPinIndex: Int, rightPinIndex: Int) {
        require(leftPinIndex in 0..rightPinIndex && rightPinIndex < tickCount) { "Pins out of range: $leftPinIndex, $rightPinIndex" }
        leftIndex = leftPinIndex
        rightIndex = rightPinIndex
        invalidate()
        listener?.onRangeChangeListener(this, leftIndex, rightIndex, valueOf(leftIndex), valueOf(rightIndex))
    }

    private fun valueOf(index: Int) = (tickStart + index * tickInterval).let { if (it % 1f == 0f) it.toInt().toString() else it.toString() }

    private val barLeft get() = paddingLeft + 24f
    private val barWidth get() = (width - paddingRight - 24f - barLeft).coerceAtLeast(1f)
    private fun xOf(index: Int) = barLeft + barWidth * index / (tickCount - 1).coerceAtLeast(1)
    private fun indexAt(x: Float) = ((x - barLeft) / barWidth * (tickCount - 1)).roundToInt().coerceIn(0, tickCount - 1)

    /**
     * Only the segment between the pins and two plain circles are drawn, in a fixed colour and
     * size, without the library's base bar, tick marks or pin labels.
     */
    override fun onDraw(canvas: Canvas) {
        val y = height / 2f
        canvas.drawLine(xOf(leftIndex), y, xOf(rightIndex), y, paint)
        canvas.drawCircle(xOf(leftIndex), y, 16f, paint)
        canvas.drawCircle(xOf(rightIndex), y, 16f, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                draggingLeft = abs(event.x - xOf(leftIndex)) <= abs(event.x - xOf(rightIndex))
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onTouchStarted(this)
            }
            MotionEvent.ACTION_MOVE -> moveTo(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                moveTo(event.x)
                draggingLeft = null
                listener?.onTouchEnded(this)
            }
        }
        return true
    }

    private fun moveTo(x: Float) {
        val index = indexAt(x)
        when (draggingLeft) {
            true -> if (index != leftIndex && index <= rightIndex) setRangePinsByIndices(index, rightIndex)
            false -> if (index != rightIndex && index >= leftIndex) setRangePinsByIndices(leftIndex, index)
            null -> {}
        }
    }
}
