/*
 * Shows the credit-pack purchase screen: each pack button is bound to an entry of productIds by
 * position, and the store listing for each pack fills in its price and credit amount. onCreateView
 * sets up the click listeners, starts billing and begins collecting the view model's state and
 * effects in lifecycleScope. When the listings arrive, onSkuDetailsLoaded caches them in
 * skuDetailsById, which the price and detail lookups then read. It also picks a comparison pack,
 * redraws prices and may preselect a pack. State changes restyle the selected button, and effects
 * are routed to the reward, setup-completion and purchase handlers.
 */
package com.dorderio.app.fragments

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Constants
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.CreditsIab
import com.dorderio.app.utilities.IabProducts
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.utilities.refreshUsage
import com.dorderio.app.utilities.shouldPreselectPack
import com.dorderio.app.utilities.userPrefs
import com.dorderio.app.viewmodel.credits.CreditPacksEffect
import com.dorderio.app.viewmodel.credits.CreditPacksState
import com.dorderio.app.viewmodel.credits.CreditPacksViewModel
import com.dorderio.core.base.ScreenType
import com.dorderio.core.base.decimalFormatSymbols
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.dpToPx
import com.dorderio.core.base.formatNumber
import com.dorderio.core.base.resId
import com.dorderio.core.base.setPref
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.extractInt
import com.dorderio.core.util.reportError
import com.fluer.app.R
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.addresselement.AddressDetails
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class CreditPacks : ScreenFragment(), CreditsIab {
    override val analyticsName: String get() = "Credit IAB"

    override fun getCreditPackIds(): List<String> = IabProducts.credits

    private var referrer: String = ""

    /**
     * The reason property reads and writes the referrer field.
     */
    override var reason: String
        get() = referrer
        set(value) {
            referrer = value
        }

    private var promoCode: String = ""

    /**
     * The currencyCode property reads and writes the promoCode field.
     */
    override var currencyCode: String
        get() = promoCode
        set(value) {
            promoCode = value
        }

    private val skuDetailsById = mutableMapOf<String, SkuDetails>()

    override var paymentMethod = PaymentMethod.GOOGLE

    private val viewModel: CreditPacksViewModel by activityViewModels()

    override var billingHelper: BillingHelper? = null
    override var purchaseInProgress: Boolean = false
    override var purchases: List<Purchase>? = null
    override var userFlavor: String? = null
    override var pendingCallback: (() -> Unit)? = null
    override val billingDetails: PaymentSheet.BillingDetails?
        get() = null
    override val shippingDetails: AddressDetails?
        get() = null
    override lateinit var wrapper: StripePayment.Wrapper

    override val isSubscription: Boolean
        get() = false

    /**
     * Finishing goes through the same path as a back press, so usage is refreshed on both exits.
     */
    override fun finish() {
        onBackPressed()
    }

    override fun onBackPressed(): Boolean {
        refreshUsage()
        return false
    }

    override fun onSetupStarted() {}

    override fun setLoading(loading: Boolean) {}

    override fun onPurchasesRestored() {}

    override fun onBillingUnavailable() {}

    /**
     * Tries the id produced by toProductId first, then the raw product string, so either form
     * finds a cached listing.
     */
    override fun findSkuDetails(product: String): SkuDetails? =
        skuDetailsById[toProductId(product)] ?: skuDetailsById[product]

    /**
     * Pack i writes to the views named tvProduct{i+1}Price and tvProduct{i+1}Credit. The credit
     * amount comes from the listing only when paying with Google; otherwise it is null and the
     * stored sizes are used.
     */
    override fun updatePrices(paymentMethod: PaymentMethod) {
        for ((i, productId) in productIds.withIndex()) {
            val amount = (if (paymentMethod == PaymentMethod.GOOGLE) skuDetailsById[productId]?.a()?.let { extractInt(it) } else null)
                // Fall back to the stored pack sizes when the store listing gives no amount
                ?: when {
                    // "credits.1.1".substringBeforeLast('.') is "credits.1", so any id with that
                    // prefix gets the small-pack amount. Ids that match none of the three prefixes
                    // show 0.
                    productId.startsWith("credits.1.1".substringBeforeLast('.')) ->
                        defaultPrefs().getInt("smallCreditPackAmount", Constants.defaultSmallCreditPackAmount)

                    productId.startsWith("credits.2.1".substringBeforeLast('.')) ->
                        defaultPrefs().getInt("mediumCreditPackAmount", Constants.defaultMediumCreditPackAmount)

                    productId.startsWith("credits.3.1".substringBeforeLast('.')) ->
                        defaultPrefs().getInt("largeCreditPackAmount", Constants.defaultLargeCreditPackAmount)

                    else -> 0
                }
            requireView().findViewById<TextView>(resId("tvProduct${i + 1}Price", "id")).text =
                productId.getPrice(skuDetailsById[productId], paymentMethod)
            requireView().findViewById<TextView>(resId("tvProduct${i + 1}Credit", "id")).text = formatNumber(amount)
        }
    }

    /**
     * A pack with no matching listing is reported and left out of the map, so its later lookups
     * give null instead of stopping the loop.
     */
    override fun onSkuDetailsLoaded(details: List<SkuDetails>) {
        for (productId in productIds) {
            val productDetails = details.firstOrNull { it.sku == productId }
            if (productDetails != null) {
                skuDetailsById[productId] = productDetails
            } else {
                reportError(Exception("Could not find IAB details of $productId"))
            }
        }

        // Pack shown for price comparison: from the remote config, else the second pack
        val comparisonPack = Dorderio.appConfig()?.optJSONObject("pricing")?.optJSONObject("fluer")
            ?.optString("comparison_pack")?.takeIf { it.isNotEmpty() }
            ?: productIds.getOrNull(1) ?: productIds.first()

        // Details are shown only if the comparison pack's listing was loaded.
        skuDetailsById[comparisonPack]?.let { viewModel.showDetails(it) }

        val method = paymentMethod
        // Prices are redrawn from the new listings only for Google payment.
        if (method == PaymentMethod.GOOGLE) updatePrices(method)

        // Preselection happens only while nothing is selected, so reloading listings does not
        // override the user's choice.
        if (shouldPreselectPack() && viewModel.uiState.value.selected == null) {
            viewModel.selectProduct(comparisonPack, comparisonPack.getPrice(skuDetailsById[comparisonPack], paymentMethod))
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        for ((i, productId) in productIds.withIndex()) {
            requireView().findViewById<View>(resId("bProduct${i + 1}", "id")).setOnClickListener {
                // A first tap on a pack selects it and shows its details. A second tap on the
                // already selected pack starts the purchase.
                if (viewModel.uiState.value.selected == productId) {
                    viewModel.buy()
                } else {
                    viewModel.selectProduct(
                        productId,
                        productId.getPrice(skuDetailsById[productId], paymentMethod)
                            ?: "?".plus(decimalFormatSymbols.decimalSeparator).plus("??")
                    )
                    viewModel.showDetails(skuDetailsById[productId])
                }
            }
        }

        // Billing is set up after the listeners exist, so packs can be tapped before listings
        // arrive. They then show the placeholder price.
        setUpBilling()

        // Collection is tied to lifecycleScope. The distinct filter skips re-rendering a state
        // equal to the previous one.
        viewModel.uiState
            .distinctUntilChanged { old, new -> old == new }
            .onEach(::renderState)
            .launchIn(lifecycleScope)

        viewModel.effects
            .onEach {
                when (it) {
                    is CreditPacksEffect.Rewarded -> {
                        // A reward effect without a sku is ignored.
                        it.sku?.let { sku -> this@CreditPacks.onCreditsRewarded(sku) }
                    }

                    CreditPacksEffect.Finished -> {
                        this@CreditPacks.completeSetup()
                    }

                    is CreditPacksEffect.Purchase -> this@CreditPacks.onPurchaseRequested(it.sku)
                }
            }
            .launchIn(lifecycleScope)
    }

    override val layoutId: Int
        get() = R.layout.fragment_credit_packs

    override val isActivity: Boolean
        get() = true

    override val screen: ScreenType
        get() = Screen.CREDIT_PACKS

    override val analyticsParams: Map<String, String>?
        get() = null

    override val analyticsSource: String
        get() = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs only on first creation, not on recreation from saved state, so the view is logged
        // and the seen flag is set once per fresh screen.
        if (savedInstanceState == null) {
            logView("credit packs")
            setPref(userPrefs(), "prefsKeySeenCreditPacksScreen", true)
        }
    }

    /**
     * Holds the last rendered state, so buttons are restyled only when the selection actually
     * changes.
     */
    private var lastState: CreditPacksState? = null

    private fun renderState(newState: CreditPacksState) {
        if (newState.selected != lastState?.selected) {
            for ((i, productId) in productIds.withIndex()) {
                val view = requireView().findViewById<View>(resId("bProduct${i + 1}", "id"))
                view.setProductSelected(productId == newState.selected)
            }
        }

        lastState = newState
    }

    private fun View.setProductSelected(selected: Boolean) {
        isSelected = selected
        // Raises the selected button by 8dp of elevation, animated, and drops the others back to
        // 0.
        animate().translationZ(if (isSelected) dpToPx(8f) else 0f)
    }

    override fun onStart() {
        // The qualified super selects ScreenFragment's implementation, as Kotlin needs when more
        // than one supertype provides the member.
        super<ScreenFragment>.onStart()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super<ScreenFragment>.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        super<ScreenFragment>.onDestroyView()
    }

    override fun onDestroy() {
        super<ScreenFragment>.onDestroy()
    }

    /**
     * No-op; nothing on this screen reacts to a cleared selection.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
