/*
 * Returns the page count captured at construction, unchanged on every call.
 */
package com.pspdfkit.compose.ui

internal class PerPageLayoutPageCountLambda(
    private val pageCount: Int,
) : () -> Int {

    override fun invoke(): Int {
        return pageCount
    }
}
