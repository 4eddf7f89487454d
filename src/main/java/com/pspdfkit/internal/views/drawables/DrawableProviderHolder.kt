package com.pspdfkit.internal.views.drawables

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.processors.BehaviorProcessor

/** The drawable providers registered for a view; [flowable] emits the current list, then each change. */
internal class DrawableProviderHolder<T : Any> {
    private val providers = ArrayList<T>()
    private val processor = BehaviorProcessor.createDefault<List<T>>(emptyList())

    @Synchronized
    fun add(provider: T) {
        if (provider !in providers) providers.add(provider)
        processor.onNext(ArrayList(providers))
    }

    @Synchronized
    fun remove(provider: T) {
        providers.remove(provider)
        processor.onNext(ArrayList(providers))
    }

    fun flowable(): Flowable<List<T>> = processor
}
