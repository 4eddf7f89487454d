/*
 * Runs a card subscription to the monthly plan through the shared SubscriptionIab and
 * StripePayment helpers. On view creation it builds the Stripe wrapper, then runs the view check
 * and the payment method fetch. fetchInventory loads the prices and shows the one for the current
 * currency. The subscribe button goes through the unlock check and card setup before opening the
 * Stripe payment sheet. The resulting setup intent is confirmed on the server: a status below 300
 * stores the Pro unlock, posts the unlock command and closes the screen, while other outcomes
 * offer a retry or support.
 */
package com.dorderio.app.fragments

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.Purchase
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.postCommand
import com.dorderio.app.utilities.Analytics
import com.dorderio.app.utilities.IfNotUnlockedCheck
import com.dorderio.app.utilities.OnCreateViewCheck
import com.dorderio.app.utilities.SetPaymentMethodAction
import com.dorderio.app.utilities.SetPaymentMethodFetch
import com.dorderio.app.utilities.ShowStripePaymentSheet
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.utilities.SubscriptionIab
import com.dorderio.app.utilities.UpdateCurrencyCode
import com.dorderio.app.utilities.ValidateOnServerRetry
import com.dorderio.app.utilities.hideProgress
import com.dorderio.app.utilities.logPayment
import com.dorderio.app.utilities.logPurchase
import com.dorderio.app.utilities.offerSupport
import com.dorderio.app.utilities.showPricesLoadingFailed
import com.dorderio.app.utilities.showProgress
import com.dorderio.app.utilities.userCompany
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.ScreenType
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.logException
import com.fluer.app.R
import com.stripe.android.model.SetupIntent
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.addresselement.AddressDetails
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The upgrade screen ([Screen.UPGRADE], "argReason"): the monthly card price of the Pro+ plan and the button
 * that subscribes to it; the server validates the paid plan, which unlocks Pro.
 */
class Upgrade : ScreenFragment(), SubscriptionIab, StripePayment {
    private val plan get() = AppConfig.monthlySku
    private val reason get() = arguments?.getString("argReason").orEmpty()
    /**
     * The currency stays USD until setCurrencyCode replaces it, and price looks prices up under
     * this code.
     */
    private var currency = "USD"
    private var prices: Map<String, Any?>? = null
    /**
     * Reads prices["month"][currency]. With prices {month: {USD: 9.99}} and currency "USD" it
     * gives 9.99. A missing key or a non-Double value gives null, which stops startPayment.
     */
    private val price: Double? get() = (prices?.get("month") as? Map<*, *>)?.get(currency) as? Double

    override var userFlavor: String? = null
    override var checkedOnline = false
    /**
     * Comes from the user's company plans, not from a store purchase.
     */
    override val isSubscribed: Boolean get() = userCompany()?.hasPlan(plan) == true

    // The account the server sends names no cancelled, held or retained subscriptions.
    override val cancelledSubscriptions: List<Purchase> get() = emptyList()
    override val accountHolds: List<Purchase> get() = emptyList()
    override val isRetainingSubscriber: Boolean get() = false
    override fun retainingSubscriber(): Purchase? = null

    override val logTag: String get() = "IAB upgrade"
    override val toolbarActivity: ToolbarActivity get() = requireActivity() as ToolbarActivity
    /**
     * Assigned at the start of onCreateView; reading it before then throws.
     */
    override lateinit var wrapper: StripePayment.Wrapper
    override val billingDetails: PaymentSheet.BillingDetails? get() = null
    override val shippingDetails: AddressDetails? get() = null

    override val layoutId: Int get() = R.layout.fragment_upgrade
    override val isActivity: Boolean get() = true
    override val screen: ScreenType get() = Screen.UPGRADE

    override fun onCreateView(savedInstanceState: Bundle?) {
        // The wrapper is built before either launch below, since the payment steps they start
        // reach it.
        wrapper = StripePayment.Wrapper(this)
        requireView().findViewById<View>(R.id.bSubscribe).setOnClickListener {
            lifecycleScope.launch {
                IfNotUnlockedCheck(this@Upgrade) {
                    lifecycleScope.launch { SetPaymentMethodAction(this@Upgrade, PaymentMethod.CARD, ::startPayment)() }
                }(checkedOnline)
            }
        }
        lifecycleScope.launch {
            OnCreateViewCheck(this@Upgrade)()
            // The inventory loads the plan's prices itself.
            SetPaymentMethodFetch(true, this@Upgrade, false, plan, null)()
        }
    }

    override suspend fun updateCurrencyCode() = UpdateCurrencyCode(this)()

    override fun setCurrencyCode(currencyCode: String) {
        currency = currencyCode
    }

    // The screen sells by card only: a chosen method just shows the price again.
    override fun setPaymentMethod(paymentMethod: PaymentMethod) = showPrice()

    override suspend fun fetchInventory() {
        // Replaces the whole price map, so a currency set earlier or later is looked up in the new
        // one.
        prices = Dorderio.paymentRepository.fetchPrices(plan)
        showPrice()
    }

    private fun showPrice() {
        // Two decimals and the code, e.g. 9.99 and "EUR" give "9.99 EUR", with the decimal
        // separator of the default locale. With no price, the field is cleared.
        view?.findViewById<TextView>(R.id.tvPrice)?.text = price?.let { "%.2f %s".format(it, currency) }.orEmpty()
    }

    override fun startPayment() {
        // Without a loaded price the flow stops with the prices-failed message before any progress
        // is shown.
        val price = price ?: return activity.showPricesLoadingFailed()
        toolbarActivity.showProgress()
        showPaymentSheet(plan, reason, price, currency) { ShowStripePaymentSheet(this, plan)(it) }
    }

    override suspend fun validateOnServer(setupIntent: SetupIntent, product: String) {
        // Besides the setup intent, the server gets the product, the current currency and the
        // screen's reason.
        val result = Dorderio.paymentRepository.confirmPayment(setupIntent, JSONObject().put("product", product).put("currency", currency).put("reason", reason))
        // Any status below 300 counts as success, both for this log and for the unlock below.
        logPurchase(result.code < 300)
        when {
            result.code < 300 -> setUnlockedState(true)
            // Retry validates the same setup intent again, so the user is not asked to pay a
            // second time; Cancel only hides the progress.
            result.networkError -> {
                toolbarActivity.hideProgress()
                AlertDialog.Builder(toolbarActivity).setMessage(R.string.please_check_your_connection)
                    .setPositiveButton(R.string.retry) { _, _ -> lifecycleScope.launch { ValidateOnServerRetry(this@Upgrade, setupIntent, product)() } }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> finishFlow() }
                    .show()
            }
            else -> toolbarActivity.offerSupport("payment_issue_subscription_${result.code}", ::finishFlow) {
                // The support key carries the status, e.g. 402 gives
                // payment_issue_subscription_402. This block logs the status and body.
                logException(Exception("$logTag validation of $product failed, status ${result.code} ${result.body}"))
            }
        }
    }

    override fun setUnlockedState(unlocked: Boolean) {
        // The flag is also written when false, but only true posts the unlock command and closes
        // the screen.
        userPrefs().edit().putBoolean(AppConfig.prefsProUnlocked, unlocked).apply()
        toolbarActivity.hideProgress()
        if (unlocked) {
            postCommand(AppConfig.cmdNotifyProUnlocked)
            toolbarActivity.finish()
        }
    }

    override fun finishFlow() {
        toolbarActivity.hideProgress()
    }

    /**
     * This screen never tracks a pending payment.
     */
    override fun hasPendingPayment(): Boolean = false

    /**
     * A missing price is logged as -1.0; the same holds in logPayment.
     */
    override fun logPurchase(success: Boolean) = Analytics.logPurchase(success, flow, plan, price ?: -1.0, currency, reason)

    override fun logPayment() = Analytics.logPayment(flow, plan, price ?: -1.0, currency, reason)

    override fun onPaymentSheetClosed() = finishFlow()

    override fun onPaymentPrepared() {}
}
