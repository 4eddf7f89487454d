package com.pspdfkit.internal.utilities.threading

import io.reactivex.rxjava3.disposables.Disposable

internal object ThreadingUtils {
    /** Disposes [disposable] if it is still active; returns null, to clear the field holding it. */
    @JvmStatic
    fun dispose(disposable: Disposable?): Disposable? {
        if (disposable != null && !disposable.isDisposed) disposable.dispose()
        return null
    }
}
