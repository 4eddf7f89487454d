package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;

/**
 * Static helper class providing the default acceptEditClass implementation.
 */
public final class UndoExecutorUtils {
	/**
	 * Default check used by undo executors that do not accept compatible edit classes.
	 * @param editClass edit class.
	 * @return Always false.
	 */
	public static boolean acceptsEditClass(UndoExecutor undoExecutor, @NonNull Class editClass) {
		// Always false, so callers relying on it match only their exact edit class in the
		// registry.
		return false;
	}
}
