/*
 * Syncs an editor element, and for Trim actions an optional video part, with a two-pin range bar
 * whose pin indices are used directly as times, then moves the activity's preview to the changed
 * position. The Ref holders are shared with the creator, so last pin values and both flags persist
 * across callbacks.
 */
package com.dorderio.dynamic

import android.widget.EditText
import com.appyvet.materialrangebar.RangeBar
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.formatTime
import com.dorderio.core.base.TaskScheduler
import kotlin.jvm.internal.Ref

class TrimRangeChangeListener(
    private val isInitializing: Ref.BooleanRef,
    private val isUserChanging: Ref.BooleanRef,
    private val slider: RangeBar,
    private val lastLeft: Ref.LongRef,
    private val editorElement: EditorElement,
    private val action: ElementAction,
    private val part: VideoPart?,
    private val startText: EditText,
    private val lastRight: Ref.LongRef,
    private val duration: Long,
    private val endText: EditText,
    private val activity: VideoEditorActivity
) : RangeBar.OnRangeBarChangeListener {
    override fun onTouchStarted(rangeBar: RangeBar) {
        isUserChanging.element = true
    }

    override fun onTouchEnded(rangeBar: RangeBar) {
        // The flag is cleared through a delayed scheduled task, so it stays set briefly after
        // release.
        TaskScheduler.schedule(100) { isUserChanging.element = false }
    }

    override fun onRangeChangeListener(
        rangeBar: RangeBar,
        leftPinIndex: Int,
        rightPinIndex: Int,
        leftPinValue: String,
        rightPinValue: String
    ) {
        if (!isInitializing.element)
            isUserChanging.element = true

        val currentLeft = slider.leftIndex.toLong()
        val currentRight = slider.rightIndex.toLong()
        val detectedChange: Long

        // Only one pin is handled per callback: a changed left index wins, otherwise the right pin
        // is treated as moved.
        if (currentLeft != lastLeft.element) {
            lastLeft.element = currentLeft
            // Index 0 becomes null, meaning no start trim; index 1500 is stored as 1500.
            editorElement.startTime = currentLeft.takeIf { it > 0 }
            if (action.type == ElementActionType.Trim) part?.start = lastLeft.element
            if (!isInitializing.element) startText.setText(formatTime(lastLeft.element, lastRight.element))
            detectedChange = lastLeft.element
        } else {
            lastRight.element = currentRight
            // An end at or past the duration becomes null; with duration 10000, index 10000 gives
            // null, 9000 gives 9000.
            editorElement.endTime = currentRight.takeIf { it < duration }
            if (action.type == ElementActionType.Trim) part?.end = lastRight.element
            if (!isInitializing.element) endText.setText(formatTime(lastRight.element, lastLeft.element))
            detectedChange = lastRight.element
        }

        // Trim and Cut preview the raw time; other actions first map it to a segment index and
        // offset.
        when (action.type) {
            ElementActionType.Trim, ElementActionType.Cut -> activity.updateTrimPreview(detectedChange)
            else -> {
                val (segmentIndex, segmentTime) = activity.findSegmentAt(detectedChange)
                activity.setSegmentTime(segmentIndex, segmentTime)
            }
        }
    }
}
