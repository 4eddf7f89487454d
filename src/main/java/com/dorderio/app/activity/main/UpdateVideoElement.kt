/*
 * Recomputes a selected element's applicable actions, then the editor's element action list.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.core.util.CoroutineScopeHolder
import com.dorderio.core.util.withReference

suspend fun CoroutineScopeHolder<DesignEditorActivity>.updateVideoElement(selectedElement: EditorElement, editor: DesignEditorActivity) {
    // Returns early, skipping the action list refresh, if the activity reference is gone.
    selectedElement.updateApplicableActions(reference.get() ?: return)
    val elementActions = editor.getElementActions()
    withReference {
        updateElementActions(elementActions)
    }
}
