/*
 * Defines the fan-out point for content-editing events. Listeners of the public mode-change and
 * content-change interfaces are added and removed here. The notify methods carry mode entry and
 * exit, selection and style changes, text changes, and the start and end of editing a block, each
 * naming the block by its UUID.
 */
package com.pspdfkit.internal.specialMode

import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlockStyleInfo
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager.OnContentEditingContentChangeListener
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager.OnContentEditingModeChangeListener
import java.util.UUID

/** Registers content-editing listeners and tells them about the mode and its edits. */
internal interface ContentEditingEventDispatcher {
    fun addOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener)
    fun removeOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener)
    fun addOnContentEditingContentChangeListener(listener: OnContentEditingContentChangeListener)
    fun removeOnContentEditingContentChangeListener(listener: OnContentEditingContentChangeListener)
    fun notifyContentEditingModeEntered(controller: ContentEditingController)
    fun notifyContentEditingModeExited(controller: ContentEditingController)
    /**
     * ContentEditingSpecialModeHandler passes cluster indexes here, with the cursor given as an
     * empty range when nothing is selected.
     */
    fun notifyContentSelectionChanged(contentId: UUID, selStart: Int, selEnd: Int, styleInfo: StyleInfo, styleWasChanged: Boolean)
    fun notifyContentChanged(contentId: UUID)
    fun notifyContentTextBlockStyleChanged(contentId: UUID, textBlockStyleInfo: TextBlockStyleInfo)
    fun notifyStartEditingContentBlock(contentId: UUID)
    fun notifyFinishEditingContentBlock(contentId: UUID)
}
