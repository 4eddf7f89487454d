package com.pspdfkit.internal.undo;

import com.pspdfkit.undo.edit.Edit;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of all executors. Finds an executor for each {@link Edit} object: the one registered
 * for its exact class, else one registered for a superclass that accepts it.
 *
 * @see UndoExecutor
 */
public class UndoExecutorRegistry {

    private final HashMap<Class<? extends Edit>, UndoExecutor> executors = new HashMap<>();

    public <T extends Edit> void register(UndoExecutor<T> undoExecutor) {
        // A second executor for the same edit class replaces the first.
        executors.put(undoExecutor.getEditClass(), undoExecutor);
    }

    public <T extends Edit> UndoExecutor<T> findExecutor(Class<? extends T> editClass) {
        @SuppressWarnings("unchecked")
        UndoExecutor<T> exactMatch = executors.get(editClass);
        if (exactMatch != null) {
                return exactMatch;
        }
        // Superclass fallback. HashMap order is unspecified, so if several entries match, which
        // one wins is not fixed. Executors using the default acceptsEditClass never match here.
        for (Map.Entry<Class<? extends Edit>, UndoExecutor> testExecutorEntry : executors.entrySet()) {
            //noinspection unchecked
            final UndoExecutor<T> testExecutor = testExecutorEntry.getValue();
            if (testExecutorEntry.getKey().isAssignableFrom(editClass) && testExecutor.acceptsEditClass(editClass)) {
                return testExecutor;
            }
        }

        // findExecutor never returns null. Lookups for unregistered classes end here.
        throw new IllegalArgumentException("Unregistered Edit class " + editClass + " requests UndoExecutor.");
    }

    @SuppressWarnings("unchecked")
    public <T extends Edit> UndoExecutor<? super T> findExecutorFor(T edit) {
        //noinspection unchecked
        return findExecutor((Class<? extends T>) edit.getClass());
    }
}
