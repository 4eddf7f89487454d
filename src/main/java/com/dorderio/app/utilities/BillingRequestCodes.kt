/*
 * Holds two distinct integer constants named as purchase and subscription request codes.
 */
package com.dorderio.app.utilities

object BillingRequestCodes {
    const val REQUEST_CODE_PURCHASE = 801
    const val REQUEST_CODE_SUBSCRIPTION = 802
}
