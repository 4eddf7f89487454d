/*
 * String keys shared through a companion object. Each value is its constant's name without the
 * KEY_ prefix.
 */
package com.dorderio.app.utilities

interface PurchaseKeys {
    companion object {
        const val KEY_PRODUCT_LINE = "PRODUCT_LINE"
        const val KEY_OFFER = "OFFER"
        const val KEY_FROM_REDIRECT = "FROM_REDIRECT"
        const val KEY_FULL_PRICE_PRODUCT_LINE = "FULL_PRICE_PRODUCT_LINE"
    }
}
