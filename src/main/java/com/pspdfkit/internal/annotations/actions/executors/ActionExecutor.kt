package com.pspdfkit.internal.annotations.actions.executors

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionSender

/** Carries out one kind of PDF action; true when the action was handled. */
interface ActionExecutor<T : Action> {
    fun executeAction(action: T, actionSender: ActionSender?): Boolean
}
