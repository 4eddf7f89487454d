/*
 * Base for content editing undo executors that passes the edit class and listener to
 * BaseUndoExecutor and reports every edit as undoable and redoable.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.undo.BaseUndoExecutor

/**
 * Abstract base class for content editing undo executors.
 */
internal abstract class ContentEditingUndoExecutor<T : ContentEditingEdit>(
    editClass: Class<T>,
    listener: BaseUndoExecutor.UndoExecutorListener<in T>?
) : BaseUndoExecutor<T>(editClass, listener) {

    override fun canUndo(edit: T) = true

    override fun canRedo(edit: T) = true
}
