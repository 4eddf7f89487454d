/*
 * Copies a collection into a new, mutable ArrayList in its iteration order.
 */
package com.pspdfkit.internal.utilities

internal fun <E> Collection<E>.toArrayList(): ArrayList<E> {
    return ArrayList(this)
}
