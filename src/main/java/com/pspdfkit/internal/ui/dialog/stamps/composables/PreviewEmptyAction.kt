/*
 * A callback that takes no arguments and does nothing when invoked. It fits wherever a `() ->
 * Unit` is required.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

internal object PreviewEmptyAction : () -> Unit {

    override fun invoke() {}
}
