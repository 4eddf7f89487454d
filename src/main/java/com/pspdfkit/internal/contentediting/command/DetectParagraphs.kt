package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size

/**
 * Content editing command that returns a list of paragraphs on a page.
 */
internal class DetectParagraphs(
    pageIndex: Int,
    pageSize: Size,
) : GetTextBlocks(pageIndex, pageSize) {
    /**
     * Only the native command differs from GetTextBlocks; input and result handling are inherited
     * unchanged.
     */
    override val nativeCommand: NativeContentEditingCommand
        get() = NativeContentEditingCommand.DETECT_PARAGRAPHS
}
