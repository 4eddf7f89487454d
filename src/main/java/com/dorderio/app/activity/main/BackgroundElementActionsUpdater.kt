/*
 * Recomputes a background element's actions against the editor activity held in a reference, then
 * pushes the new action list to that activity only when remove-background availability differs.
 * Each step reads the reference again and stops once it yields null.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementActionType
import com.dorderio.core.util.CoroutineScopeHolder
import com.dorderio.core.util.use

class BackgroundElementActionsUpdater(private val backgroundElement: EditorElement) {
    /** Refreshes the background element's applicable actions and shows the new element actions when remove-background availability changed. */
    suspend operator fun invoke(activityRef: CoroutineScopeHolder<DesignEditorActivity>) {
        backgroundElement.updateApplicableActions(activityRef.reference.get() ?: return)

        val newBackgroundActions = activityRef.reference.get()?.getElementActions() ?: return

        // If the current items are null, this check is skipped and the update below still runs.
        activityRef.reference.get()?.items?.any { it.type == ElementActionType.RemoveBackground }?.let { oldState ->
            val newState = newBackgroundActions.any { it.type == ElementActionType.RemoveBackground }

            // Equal states return early: old true and new true gives xor false, negated true; old
            // true and new false falls through to the update.
            if (oldState.xor(newState).not()) return
        }

        activityRef.use { it.updateElementActions(newBackgroundActions) }
    }
}
