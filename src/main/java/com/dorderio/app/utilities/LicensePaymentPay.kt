/*
 * Prices a model and, when its monthly USD price is positive, saves it and completes the purchase;
 * otherwise it shows a generic error.
 */
package com.dorderio.app.utilities

import android.view.View
import com.dorderio.app.Dorderio
import com.dorderio.core.util.setVisibility

internal suspend fun LicensePayment.payForModel(model: String) {
    val repository = Dorderio.paymentRepository
    val prices = repository.fetchPrices(model = model)

    progressView?.let { setVisibility(it, View.GONE) }

    if (prices != null) {
        // {month: {USD: 9.99}} yields 9.99; a missing entry yields 0.0.
        val price = ((prices["month"] as Map<*, *>?)?.get("USD") as Double?) ?: 0.0
        amount = price

        if (price > 0.0) {
            saveModel(model = model)
            completePurchase()
            updateLicenses()
        } else
            activity?.showGenericError()
    } else
        activity?.showGenericError()
}
