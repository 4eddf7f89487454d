/*
 * Sets a text block's maximum width as a layout command. The new width goes to Layout through the
 * external control state, and after conversion the state's maxWidth is set before the base
 * handling runs.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size
import kotlin.math.max

internal class SetTextBlockWidth(
    textBlock: TextBlock,
    pageSize: Size?,
    val newWidth: Float?,
) : Layout(
    textBlock,
    pageSize,
    null,
    null,
    externalControl = textBlock.getModifiedExternalControlState(
        newWidth
    )
) {
    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        with(textBlock.state) {
            // maxWidth never drops below the result's widest character. A null width counts as 0,
            // so it becomes maxCharWidth. Example: newWidth 20 with maxCharWidth 35 gives 35.
            this.maxWidth = max(newWidth ?: 0f, result.maxCharWidth)
        }

        super.onResultConverted(result, nativeResult)
    }
}
