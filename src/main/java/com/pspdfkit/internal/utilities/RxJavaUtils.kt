@file:JvmName("RxJavaUtils")

package com.pspdfkit.internal.utilities

import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action

// Utility methods for working with RxJava.

/**
 * Simple operator that emits the wrapped value if [value] is not null, otherwise
 * completes the chain.
 */
public fun <T : Any> maybeOfNullable(value: T?): Maybe<T> {
    return if (value != null) Maybe.just(value) else Maybe.empty()
}

/**
 * Convenience method for adding a [Disposable] to a [CompositeDisposable].
 *
 * @return Same [Disposable] this was called on.
 */
public fun Disposable.addTo(compositeDisposable: CompositeDisposable): Disposable {
    // If the composite is already disposed, RxJava disposes this immediately.
    compositeDisposable.add(this)
    return this
}

/**
 * Safely unsubscribe from rx subscription.
 *
 * @param onDispose action run after the subscription was disposed.
 * @return null, so it can be used nicely with assignment op.
 */
@JvmOverloads
public fun Disposable?.safelyDispose(onDispose: Action? = null): Disposable? {
    // onDispose runs only when this call did the disposing. For null or already disposed receivers
    // it is skipped.
    if (this != null && !this.isDisposed) {
        this.dispose()
        onDispose?.run()
    }
    // Always null, so `field = field.safelyDispose()` clears the reference.
    return null
}
