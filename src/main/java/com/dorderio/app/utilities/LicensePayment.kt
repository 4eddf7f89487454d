package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.Asset
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.Company
import com.dorderio.app.model.Licenseable
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.network.model.NetworkResponse
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.launchSafely
import com.dorderio.core.util.setVisibility
import com.fluer.app.R
import com.stripe.android.model.SetupIntent
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.WeakHashMap

private class LicensePaymentState {
    var loading = false
    var retried = false
}

private val licensePaymentStates = WeakHashMap<LicensePayment, LicensePaymentState>()

private val LicensePayment.state: LicensePaymentState
    get() = synchronized(licensePaymentStates) { licensePaymentStates.getOrPut(this) { LicensePaymentState() } }

/**
 * A screen that licenses stock assets ([licenseables]): with the user's credits when they cover the
 * required credits, else by card through the payment sheet; a business-workspace item leads to the
 * upsell (a plan for the workspace, [payForModel]). The server answers with the licensed assets.
 */
interface LicensePayment : ProductPayment {
    var licensed: List<Licenseable>
    var previouslyLicensedAssets: List<Asset>
    /** The product paid for: licences, or the plan ([saveModel]) of an upsell. */
    var productVar: String
    var licenseables: MutableList<Licenseable>
    var licenseId: String
    var amount: Double
    override val currency: String
    val status: String
    val products: List<Licenseable>
    var paymentSheetFlow: Boolean
    val hostActivity: ToolbarActivity?

    fun isIdle(): Boolean

    /** Hides the screen's own progress (the list's, on a list screen). */
    override fun hideProgress()

    var loading: Boolean
        get() = state.loading
        set(value) {
            state.loading = value
        }

    /** The plan whose purchase licenses the items (see [saveModel]). */
    val licenseKey: String get() = productVar

    override val product: String get() = productVar
    override val price: Double? get() = amount
    override val reason: String get() = status

    fun onCreate(savedInstanceState: Bundle?) {
        wrapper = StripePayment.Wrapper(this)
        licensed = emptyList()
        previouslyLicensedAssets = emptyList()
        productVar = PRODUCT_LICENSES
        onLicenseablesChanged()
    }

    fun onActivityCreated() {}

    fun onDestroy() {
        synchronized(licensePaymentStates) { licensePaymentStates.remove(this) }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_PRODUCT, productVar)
        outState.putBoolean(KEY_SHEET_FLOW, paymentSheetFlow)
    }

    fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState ?: return
        productVar = savedInstanceState.getString(KEY_PRODUCT, productVar)
        paymentSheetFlow = savedInstanceState.getBoolean(KEY_SHEET_FLOW, paymentSheetFlow)
    }

    /** A business workspace made by the upsell (request 9201) lets the payment start again. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == AppConfig.requestCode9201 && resultCode == Activity.RESULT_OK) restartPaymentFlow()
    }

    /** The card amount of what is left to license. */
    fun onLicenseablesChanged() {
        amount = licenseables.sumOf { it.price ?: 0.0 }
    }

    /** Pays for [licenseables]: the upsell for business items, credits when they cover all, else the card. */
    suspend fun payLicenses(licenseables: List<Licenseable> = this.licenseables) {
        if (licenseables.isEmpty() || loading) return
        val upsell = licenseables.firstOrNull { it.businessUpsell }
        if (upsell != null) {
            saveModel(model = upsell.model ?: PLAN_BUSINESS)
            startUpsell()
            return
        }
        loading = true
        onPaymentStarted()
        productVar = PRODUCT_LICENSES
        val credits = licenseables.sumOf { it.requiredCredits }
        val balance = (Dorderio.repository.fetchCredit(true) as? NetworkResponse.Success)?.data ?: 0
        if (credits > 0 && balance >= credits) {
            processPayment(null, paymentParams(licenseables).put("credits", credits), PaymentMethod.CARD, payingWithCredits = true, payingOnlyWithCredits = true)
        } else if (credits > 0 && licenseables.all { (it.price ?: 0.0) == 0.0 }) {
            // Too few credits and no card price: the credit packs are offered.
            loading = false
            hideProgress()
            activity?.let { it.startActivity(it.intentFor(ContainerActivity::class.java, ContainerActivity.EXTRA_SCREEN to Screen.CREDIT_PACKS)) }
        } else {
            amount = licenseables.sumOf { it.price ?: 0.0 }
            paymentSheetFlow = true
            completePurchase()
        }
    }

    fun paymentParams(licenseables: List<Licenseable> = this.licenseables): JSONObject =
        JSONObject().put("product", productVar).put("amount", amount).put("currency", currency)
            .put("licenses", JSONArray(licenseables.map { it.licenseId }))

    fun saveModel(model: String) {
        productVar = model
    }

    /** Pays [amount] by card; with nothing (left) to pay the purchase is done. */
    fun completePurchase() {
        if (amount > 0.0) startPayment()
        else {
            loading = false
            hideProgress()
            logPurchase(true)
        }
    }

    /** Tells the app that the user's licences changed. */
    fun updateLicenses() {
        BusEvent(AppConfig.cmdNotifyOwnedLicensesChanged).post()
    }

    /** Tells the user the items are licensed; [close] when none is left. */
    fun showSuccess(close: Boolean) {
        loading = false
        hideProgress()
        activity?.let { Toast.makeText(it, R.string.licensed_successfully, Toast.LENGTH_SHORT).show() }
    }

    /** The default upsell: the workspace's plan ([licenseKey]) for the business items. */
    fun startUpsell() {
        activity?.lifecycleScope?.launch { payForModel(licenseKey) }
    }

    fun restartPaymentFlow() {
        loading = false
        activity?.lifecycleScope?.launch { payLicenses() }
    }

    fun onPaymentFinished()

    override fun onPaymentFinished(success: Boolean) {
        if (!success) loading = false
        onPaymentFinished()
    }

    override fun onPaymentCancelled() {}

    override fun onPaymentSheetClosed() {
        loading = false
        progressView?.let { setVisibility(it, View.GONE) }
        onPaymentCancelled()
    }

    override fun verifyResponse(joResponse: JSONObject?, joParams: JSONObject): Boolean = handlePaymentResponse(joResponse, joParams)

    override suspend fun confirmSetupIntent(setupIntent: SetupIntent, currency: String) =
        processPayment(setupIntent, paymentParams())

    /**
     * Takes the licensed assets from the server's answer ("licensed": assets by licence id); a paid plan
     * is checked on the company next ([onPaid]).
     */
    fun handlePaymentResponse(response: JSONObject?, request: JSONObject): Boolean {
        val json = response?.optJSONObject("licensed") ?: return false
        val byId = json.keys().asSequence().associateWith { id ->
            json.getJSONArray(id).let { a -> (0 until a.length()).map { a.getJSONObject(it).let { jo -> Asset(jo.getString("id"), jo.opt("license"), jo) } } }
        }
        licensed = licensed + licenseables.filter { it.licenseId in byId }
        val close = licenseables.all { it.licenseId in byId }
        onLicensed(byId, byId.values.flatten(), request, close)
        if (request.optString("product") != PRODUCT_LICENSES) onPaid(response, request)
        else showSuccess(close)
        return true
    }

    fun onLicensed(assetsByLicenseId: Map<String, Collection<Asset>>, assets: List<Asset>, joParams: JSONObject, close: Boolean) {
        if (!close) previouslyLicensedAssets = previouslyLicensedAssets + assets
        for (id in assetsByLicenseId.keys) setLicenseIdOnSelection(id, true)
        updateLicenses()
    }

    /** The item [licenseId] leaves the selection; [fromOnLicensed] when it was just licensed. */
    fun setLicenseIdOnSelection(licenseId: String, fromOnLicensed: Boolean) {
        this.licenseId = licenseId
        onLicenseablesChanged()
    }

    /** The workspace of the signed-in user as the server last sent it. */
    fun currentCompany(): Company? =
        userPrefs().getString(PREFS_USER, null)?.let { JSONObject(it).optJSONObject("company") }?.let(::Company)

    /** Reads the user again after a plan was paid, then checks that the company holds it ([handlePaidResponse]). */
    fun onPaid(joResponse: JSONObject, joParams: JSONObject) {
        Dorderio.instance.applicationScope.launchSafely {
            @Suppress("UNCHECKED_CAST")
            val response: ApiResponse<Any?> = try {
                ApiRequest.request(ApiImpl(Dorderio.instance), "business/users/me") as ApiResponse<Any?>
            } catch (e: java.io.IOException) {
                ApiResponse(null, 0)
            }
            (response.data as? JSONObject)?.optJSONObject("data")?.let { userPrefs().edit().putString(PREFS_USER, it.toString()).apply() }
            activity?.lifecycleScope?.launch { handlePaidResponse(joResponse, joParams, response, response.success) }
        }
    }

    /**
     * A retryable failure is tried again once by itself; after that (or when not retryable) [onRetryable]
     * decides what the user sees.
     */
    fun handlePaymentFailure(activity: Activity?, retryable: Boolean, retry: () -> Unit, onRetryable: (Boolean) -> Unit) {
        onPaymentFinished()
        if (retryable && !state.retried) {
            state.retried = true
            retry()
            return
        }
        if (!retryable) activity?.showGenericError()
        onRetryable(retryable)
    }

    companion object {
        const val PRODUCT_LICENSES = "licenses"
        const val PLAN_BUSINESS = "business"
        const val PREFS_USER = "prefsKeyUser"
        private const val KEY_PRODUCT = "licensePaymentProduct"
        private const val KEY_SHEET_FLOW = "licensePaymentSheetFlow"
    }
}
