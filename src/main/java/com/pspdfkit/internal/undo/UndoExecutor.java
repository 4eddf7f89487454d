package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;

import com.pspdfkit.undo.edit.Edit;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/**
 * Actor performing (re-doing) {@link Edit}s. One {@link UndoExecutor} focuses on one {@link Edit}
 * type.
 */
public interface UndoExecutor<E extends Edit> {

    /**
     * Checks whether the edit can be undone at the moment of calling.
     *
     * @param edit to be undone
     * @return determines edit.undo can safely be called
     */
    boolean canUndo(@NonNull E edit);

    /**
     * Undoes the edit.
     * @param edit to be undone
     * @throws UndoEditFailedException if operation cannot be finished properly
     */
    void undo(@NonNull E edit) throws UndoEditFailedException;

    /**
     * Checks whether the edit can be redone at the moment of calling.
     *
     * @param edit to be redone
     * @return determines edit.redo can safely be called
     */
    boolean canRedo(@NonNull E edit);

    /**
     * Redoes the edit.
     * @param edit to be redone
     * @throws RedoEditFailedException if operation cannot be finished properly
     */
    void redo(@NonNull E edit) throws RedoEditFailedException;

    /**
     * If provided {@link Edit} class can be handled by this executor.
     * @param editClass Tested {@link Edit} class.
     * @return True if {@link Edit}s of this class can be undone/redone by this executor.
     */
    <T extends E> boolean acceptsEditClass(@NonNull Class<T> editClass);

    /**
     * Edit subtype of this undo executor.
     */
    Class<? extends Edit> getEditClass();
}
