package com.pspdfkit.internal.forms

/** Action that notifies the form cache that the tab order of a page has changed. */
internal class TabOrderChangedAction(
    private var formProvider: InternalFormProvider,
    private var providerIndex: Int,
) : () -> Unit {
    override fun invoke() {
        // Only the cache entry for providerIndex is told to refresh.
        formProvider.formCache.onTabOrderChanged(providerIndex)
    }
}
