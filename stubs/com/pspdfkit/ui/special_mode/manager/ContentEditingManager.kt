/* Stand-in for the PDF SDK's public API (the SDK can't be had here): listeners of the content-editing mode and its edits. */
package com.pspdfkit.ui.special_mode.manager

import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlockStyleInfo
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import java.util.UUID

interface ContentEditingManager {
    interface OnContentEditingModeChangeListener {
        fun onEnterContentEditingMode(controller: ContentEditingController)
        fun onExitContentEditingMode(controller: ContentEditingController)
    }

    interface OnContentEditingContentChangeListener {
        fun onContentSelectionChange(contentId: UUID, selStart: Int, selEnd: Int, styleInfo: StyleInfo, styleWasChanged: Boolean)
        fun onContentChange(contentId: UUID)
        fun onTextBlockStyleChange(contentId: UUID, textBlockStyleInfo: TextBlockStyleInfo)
        fun onStartEditingContentBlock(contentId: UUID)
        fun onFinishEditingContentBlock(contentId: UUID)
    }

    fun addOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener)
    fun removeOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener)
}
