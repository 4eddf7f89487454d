/*
 * Keeps two separate listener lists, one for entering and leaving content-editing mode and one for
 * changes inside edited content, and relays events to them. The add and remove methods route each
 * listener to its list, and each notify method calls the matching callback on every listener in
 * one list, passing its arguments unchanged. clear empties both lists at once.
 */
package com.pspdfkit.internal.views.document

import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlockStyleInfo
import com.pspdfkit.internal.specialMode.ContentEditingEventDispatcher
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager.OnContentEditingContentChangeListener
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager.OnContentEditingModeChangeListener
import java.util.UUID

internal class ContentEditorListenersCollection : ContentEditingEventDispatcher {

    /**
     * Receives only the enter and exit events, both carrying the same controller type.
     */
    private val contentEditingModeChangeListeners = ListenerCollection<OnContentEditingModeChangeListener>()
    /**
     * Receives the selection, content, text block style and block start and finish events, each
     * keyed by the content block's UUID.
     */
    private val contentEditingContentChangeListeners = ListenerCollection<OnContentEditingContentChangeListener>()

    override fun addOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener) {
        contentEditingModeChangeListeners.add(listener)
    }

    override fun removeOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener) {
        contentEditingModeChangeListeners.remove(listener)
    }

    override fun addOnContentEditingContentChangeListener(listener: OnContentEditingContentChangeListener) {
        contentEditingContentChangeListeners.add(listener)
    }

    override fun removeOnContentEditingContentChangeListener(listener: OnContentEditingContentChangeListener) {
        contentEditingContentChangeListeners.remove(listener)
    }

    /**
     * After this, no notify call reaches a previously added listener until it is added again.
     */
    fun clear() {
        contentEditingModeChangeListeners.clear()
        contentEditingContentChangeListeners.clear()
    }

    override fun notifyContentEditingModeEntered(controller: ContentEditingController) {
        contentEditingModeChangeListeners.forEach { it.onEnterContentEditingMode(controller) }
    }

    override fun notifyContentEditingModeExited(controller: ContentEditingController) {
        contentEditingModeChangeListeners.forEach { it.onExitContentEditingMode(controller) }
    }

    /**
     * selStart, selEnd and styleWasChanged are passed through as given; nothing here checks that
     * selStart is not greater than selEnd.
     */
    override fun notifyContentSelectionChanged(
        contentId: UUID,
        selStart: Int,
        selEnd: Int,
        styleInfo: StyleInfo,
        styleWasChanged: Boolean
    ) {
        contentEditingContentChangeListeners.forEach {
            it.onContentSelectionChange(contentId, selStart, selEnd, styleInfo, styleWasChanged)
        }
    }

    override fun notifyContentChanged(contentId: UUID) {
        contentEditingContentChangeListeners.forEach { it.onContentChange(contentId) }
    }

    /**
     * Only the block's id and its text block style reach listeners, not any selection range.
     */
    override fun notifyContentTextBlockStyleChanged(
        contentId: UUID,
        textBlockStyleInfo: TextBlockStyleInfo
    ) {
        contentEditingContentChangeListeners.forEach {
            it.onTextBlockStyleChange(
                contentId,
                textBlockStyleInfo
            )
        }
    }

    /**
     * Nothing here checks that a finish event follows a start event for the same contentId.
     */
    override fun notifyStartEditingContentBlock(contentId: UUID) {
        contentEditingContentChangeListeners.forEach { it.onStartEditingContentBlock(contentId) }
    }

    override fun notifyFinishEditingContentBlock(contentId: UUID) {
        contentEditingContentChangeListeners.forEach { it.onFinishEditingContentBlock(contentId) }
    }

}
