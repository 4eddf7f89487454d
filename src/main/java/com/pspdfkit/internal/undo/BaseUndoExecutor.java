package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.undo.edit.Edit;
import com.pspdfkit.undo.exceptions.RedoEditFailedException;
import com.pspdfkit.undo.exceptions.UndoEditFailedException;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

/**
 * Basic implementation of the undo executor. Performs the edit and then notifies its listener.
 */
public abstract class BaseUndoExecutor<T extends Edit> implements UndoExecutor<T> {
    private final String LOG_TAG = "PSPDF.BaseUndoExecutor";

    @NonNull
    private final Class<T> editClass;
    @Nullable
    private final UndoExecutorListener<? super T> listener;


    /**
     * Creates base undo executor working on specified {@link Edit} type with no listener.
     *
     * @param editClass Edit class.
     */
    public BaseUndoExecutor(Class<T> editClass) {
        this(editClass, null);
    }

    /**
     * Creates base undo executor working on specified {@link Edit} type and listening for its
     * edits.
     *
     * @param editClass Edit class.
     * @param listener  Listener notified after each undo or redo, may be null.
     */
    public BaseUndoExecutor(@NonNull Class<T> editClass, @Nullable UndoExecutorListener<? super T> listener) {
        // Rejects a null class up front, because getEditClass promises a non-null result and the
        // registry keys executors by it.
        Preconditions.requireNotNull(editClass, "editClass");
        this.editClass = editClass;
        this.listener = listener;
    }

    @Override
    public boolean acceptsEditClass(Class editClass) {
        // Uses the shared default, so this executor serves only edits whose class equals editClass
        // exactly, unless a subclass overrides this.
        return UndoExecutorUtils.acceptsEditClass(this, editClass);
    }

    @Override
    public final void undo(@NonNull T edit) throws UndoEditFailedException {
        // If doUndo throws, the listener is not notified, so listeners only see undos that
        // completed.
        doUndo(edit); // may throw
        notifyListener(edit);
    }

    @Override
    public final void redo(@NonNull T edit) throws RedoEditFailedException {
        // Same order as undo: a failed redo does not notify the listener.
        doRedo(edit); // may throw
        notifyListener(edit);
    }

    @Override
    @NonNull
    public final Class<T> getEditClass() {
        return editClass;
    }

    private void notifyListener(T edit) {
        if (listener == null) {
            return;
        }
        // Exceptions thrown by the listener are caught and logged inside the callback, so they are
        // not rethrown from it.
        Observable.just(listener)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener -> {
                    try {
                        listener.onEdit(BaseUndoExecutor.this, edit);
                    } catch (Exception e) {
                        PdfLog.e(LOG_TAG, e, "UndoExecutorListener listener threw unexpected exception");
                    }
                });
    }

    public abstract void doUndo(@NonNull T edit) throws UndoEditFailedException;

    public abstract void doRedo(@NonNull T edit) throws RedoEditFailedException;

    public interface UndoExecutorListener<T extends Edit> {
        /** Executor callback invoked after an edit has been undone or redone. */
        void onEdit(BaseUndoExecutor<? extends T> executor, T edit);
    }
}
