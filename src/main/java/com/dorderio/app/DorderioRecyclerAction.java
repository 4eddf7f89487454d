/*
 * Pairs one RecyclerObserver with one Recycler, both fixed at construction, so that invoking it
 * later passes that recycler to the observer's update method.
 */
package com.dorderio.app;

import com.dorderio.core.base.recycler.Recycler;

import kotlin.jvm.functions.Function0;

public final class DorderioRecyclerAction implements Function0 {
    public final Dorderio.RecyclerObserver observer;
    public final Recycler recycler;

    public DorderioRecyclerAction(Dorderio.RecyclerObserver observer, Recycler recycler) {
        this.observer = observer;
        this.recycler = recycler;
    }

    @Override
    public final Object invoke() {
        // Unit is returned because the update is done only for its effect and callers expect a
        // no-result function.
        observer.update(recycler);
        return kotlin.Unit.INSTANCE;
    }
}
