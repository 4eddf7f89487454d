package com.dorderio.dynamic

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.VideoPart
import com.dorderio.core.util.VideoProvider

/**
 * Toggles the element's reverse flag once a processed video arrives that matches the segment's source and range.
 */
internal fun reverseMatchingElement(
    currentSegment: VideoPart,
    element: EditorElement,
    reloadCell: () -> Unit
): suspend (VideoProvider.Companion.ProcessedVideo?) -> Unit = { result ->
    if (result != null && currentSegment.matches(result.source) &&
        result.startTime == currentSegment.startTime && result.endTime == currentSegment.endTime
    ) {
        // The flag is toggled, not set, so a second matching result reverts it. Null or mismatched
        // results are ignored.
        element.reverse = !element.reverse
        reloadCell()
    }
}
