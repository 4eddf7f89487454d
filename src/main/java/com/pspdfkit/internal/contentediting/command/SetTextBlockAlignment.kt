/*
 * Changes a text block's alignment as a layout command: the alignment goes to Layout through the
 * modified external control state. Once the result is converted, the anchor's x is shifted by half
 * or all of the block's page-rect width to match the new alignment. The new alignment is then
 * stored in the block state, and the base handling runs.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.contentediting.models.Vec2
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size

internal class SetTextBlockAlignment(
    textBlock: TextBlock,
    pageSize: Size?,
    val newAlignment: Alignment
) :
    Layout(
        textBlock,
        pageSize,
        null,
        null,
        externalControl = textBlock.getModifiedExternalControlState(
            alignment = newAlignment
        )
    ) {
    /**
     * The anchor and alignment are both written to the block state before super.onResultConverted
     * runs. The width comes from the page rect as it stands when this is called.
     */
    override fun onResultConverted(result: UpdateInfo, nativeResult: NativeContentEditingResult) {
        // Example: with a page-rect width of 200 and anchor x of 50, BEGIN to CENTER gives 150,
        // END to CENTER gives -50, and END to BEGIN gives -150.
        var anchorX = textBlock.state.anchor.x
        when (textBlock.state.alignment) {
            Alignment.JUSTIFIED, Alignment.BEGIN -> {
                when (newAlignment) {
                    Alignment.CENTER ->
                        anchorX += textBlock.pageRect.pageRect.width() / 2

                    Alignment.END ->
                        anchorX += textBlock.pageRect.pageRect.width()

                    else -> {
                    }
                }
            }

            Alignment.CENTER -> {
                when (newAlignment) {
                    Alignment.JUSTIFIED, Alignment.BEGIN -> {
                        anchorX -= textBlock.pageRect.pageRect.width() / 2
                    }

                    Alignment.END -> {
                        anchorX += textBlock.pageRect.pageRect.width() / 2
                    }

                    else -> {
                    }
                }
            }

            Alignment.END -> {
                when (newAlignment) {
                    Alignment.CENTER -> {
                        anchorX -= textBlock.pageRect.pageRect.width() / 2
                    }

                    Alignment.JUSTIFIED, Alignment.BEGIN -> {
                        anchorX -= textBlock.pageRect.pageRect.width()
                    }

                    else -> {
                    }
                }
            }

            else -> {}
        }

        // JUSTIFIED and BEGIN are handled alike, so switching between them leaves the anchor
        // untouched. So does keeping the same alignment, or any pair not listed.
        if (anchorX != textBlock.state.anchor.x) {
            textBlock.state.anchor = Vec2(anchorX, textBlock.state.anchor.y)
        }

        textBlock.state.alignment = newAlignment

        super.onResultConverted(result, nativeResult)
    }
}
