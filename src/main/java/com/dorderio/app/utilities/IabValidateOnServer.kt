package com.dorderio.app.utilities

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.network.ApiResponse

/**
 * Subscriptions always reach the callback, even with a null response; one-time purchases reach it
 * unless the server answered 409.
 */
internal suspend fun Iab.validateAndNotify(purchase: Purchase, productDetails: SkuDetails, isSubscription: Boolean,
                                           callback: (ApiResponse<Any?>?) -> Unit) {
    val response = validateOnServer(purchase, productDetails, isSubscription)
    // A 409 response for a one-time purchase is not passed on to the callback
    if (isSubscription || response == null || response.statusCode != 409)
        callback(response)
}
