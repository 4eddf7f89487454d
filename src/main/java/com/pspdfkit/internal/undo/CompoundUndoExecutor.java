package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;

import com.pspdfkit.undo.edit.CompoundEdit;
import com.pspdfkit.undo.edit.Edit;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;

/**
 * Compound undo executor, driven by underlying {@link UndoExecutorRegistry}.
 */
public class CompoundUndoExecutor extends BaseUndoExecutor<CompoundEdit> {

    /**
     * Holds only the registry. The executor for each inner edit is looked up again on every call.
     */
    private final UndoExecutorRegistry registry;

    /**
     * Creates compound undo executor consuming the {@link UndoExecutor} found by the registry for
     * each bundled {@link Edit}.
     *
     * PERFORMANCE NOTE: Creation of this executor is inexpensive as it does not take any strong
     *                   reference of specific {@link Edit}s.
     *
     * @param registry Delegate executors registry.
     */
    public CompoundUndoExecutor(UndoExecutorRegistry registry) {
        super(CompoundEdit.class);
        this.registry = registry;
    }

    @Override
    public boolean canUndo(@NonNull CompoundEdit edit) {
        // An empty compound edit can never be undone or redone.
        if (edit.getEdits().isEmpty()) {
            return false;
        }
        // The last inner edit is undone first, so only that one is checked here. The others are
        // not verified before undoing.
        final Edit checkEdit = edit.getEdits().get(edit.getEdits().size() - 1);
        final UndoExecutor executor = registry.findExecutorFor(checkEdit);
        return executor != null && executor.canUndo(checkEdit);
    }

    @Override
    public void doUndo(@NonNull CompoundEdit edit) throws UndoEditFailedException {
        // Undoes in reverse list order. A failure stops the loop, and edits later in the list stay
        // undone.
        for (int i = edit.getEdits().size() - 1; i >= 0; i--) {
            final Edit innerEdit = edit.getEdits().get(i);
            final UndoExecutor undoExecutor = registry.findExecutorFor(innerEdit);
            undoExecutor.undo(innerEdit);
        }
    }

    @Override
    public boolean canRedo(@NonNull CompoundEdit edit) {
        if (edit.getEdits().isEmpty()) {
            return false;
        }
        final Edit checkEdit = edit.getEdits().get(0);
        final UndoExecutor executor = registry.findExecutorFor(checkEdit);
        return executor != null && executor.canRedo(checkEdit);
    }

    @Override
    public void doRedo(@NonNull CompoundEdit edit) throws RedoEditFailedException {
        // Redoes in list order, mirroring doUndo. This is why canRedo checks the first edit.
        for (Edit innerEdit : edit.getEdits()) {
            final UndoExecutor redoExecutor = registry.findExecutorFor(innerEdit);
            redoExecutor.redo(innerEdit);
        }
    }
}
