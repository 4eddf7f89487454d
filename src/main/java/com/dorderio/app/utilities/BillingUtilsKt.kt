/*
 * Interprets Play Billing results for logging; the acknowledgment, consumption and isSuccess
 * helpers all call checkResult with their own message prefix and act on its Boolean.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.dorderio.core.util.ErrorReporter

fun BillingResult.handleAcknowledgment() {
    if (checkResult("IAB acknowledgment error, purchase will be auto refunded"))
        ErrorReporter.log("IAB acknowledgment success")
}

fun BillingResult.handleConsumption() {
    if (checkResult("IAB consumption error, purchase will be auto refunded"))
        ErrorReporter.log("IAB consumption success")
}

/**
 * Reading this property logs an error each time the code is not 0, so it has a side effect on
 * every access.
 */
val BillingResult.isSuccess get() = checkResult("IAB error")

/**
 * Only response code 0 counts as success; any other code is logged with its debug message and
 * yields false.
 */
fun BillingResult.checkResult(logPrefix: String): Boolean {
    val response = responseCode

    return if (response == 0)
        true
    else {
        ErrorReporter.logError("$logPrefix: $response - ${debugMessage}")
        false
    }
}

fun Int.isPurchaseState(purchase: Purchase) =
    purchase.g() == this
