/*
 * Null for a null list or an index outside it, such as -1.
 */
package com.pspdfkit.internal.utilities

internal object Utilities {
    @JvmStatic
    fun <T> itemOrNull(list: List<T>?, index: Int): T? = list?.getOrNull(index)
}
