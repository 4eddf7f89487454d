/*
 * Finishes a paid license purchase or reports its failure. Success counts only when the current
 * company now holds the plan for licenseKey; it then zeroes amount, completes the purchase,
 * refreshes licenses and shows success, in that order. Any other outcome ends loading and passes
 * the failure to handlePaymentFailure. Its retry path reruns onPaid with the same response and
 * params. For retryable failures a dialog offers that retry or a support contact that carries the
 * HTTP status and result.
 */
package com.dorderio.app.utilities

import android.view.View
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.test.feedback
import com.dorderio.app.utilities.test.upgrade
import com.dorderio.core.base.getString
import com.dorderio.core.base.getStringFormatted
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.createDialog
import com.dorderio.core.util.setVisibility
import com.dorderio.core.util.showWithTestKeys
import com.fluer.app.R
import org.json.JSONObject

internal suspend fun LicensePayment.handlePaidResponse(joResponse: JSONObject, joParams: JSONObject, response: ApiResponse<Any?>, success: Boolean) {
    // A null company or a missing plan counts as failure even when success is true.
    if (success && currentCompany()?.hasPlan(licenseKey) == true) {
        amount = 0.0
        completePurchase()
        updateLicenses()
        showSuccess(true)
    } else {
        // Cleared before any failure UI appears, so the screen no longer shows progress.
        loading = false
        progressView?.let { setVisibility(it, View.GONE) }
        handlePaymentFailure(activity, response.isRetryable, { onPaid(joResponse, joParams) }) { retryable ->
            if (retryable) {
                (activity?.createDialog(
                    msg = getStringFormatted(R.string.something_went_wrong_please_contact_s, getString(R.string.premium_at_app_com))
                ) {
                    positiveButton(R.string.retry) { _ ->
                        onPaid(joResponse, joParams)
                    }

                    negativeButton(getStringFormatted(R.string.contact_s, AccountManager.supportEmail())) {
                        ErrorReporter.report("Stripe subscription purchase failed, sending feedback")

                        activity?.showSupport(Support.PURCHASE, includeLastSupportResponse = true) { details ->
                            details.put("roles_http_status", response.statusCode)
                            // A JSONObject contributes its roles array, or itself when it has
                            // none; other data contributes its string form, or null.
                            val a = response.data
                            if (a is JSONObject)
                                details.put("roles_http_result", a.optJSONArray("roles") ?: response.data)
                            else
                                details.put("roles_http_result", a?.toString())
                        }
                    }
                }).showWithTestKeys(
                    upgrade.button.retry.key,
                    negativeKey = feedback.button.contact.key
                )
            }
        }
    }
}
