/*
 * Shows a screen of credit packs, lets the user pick one and a payment method, and starts a
 * purchase through the billing and payment logic inherited from CreditsIab. onCreate wires each
 * product button, the payment spinner and the buy button, then calls startSetup;
 * onSkuDetailsLoaded caches the fetched SkuDetails by SKU and, for Google payment, calls
 * setPrices. setPrices fills in each pack's credit count and price, hides packs that fall short of
 * requiredCredits and moves selectedSku forward; updateProductSelection animates which pack is
 * selected. selectedSku is the shared state: product button clicks, setPrices and
 * onSkuDetailsLoaded all change it, and it survives recreation through savedSelection.
 */
package com.dorderio.app.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorderio.app.Constants
import com.dorderio.app.model.PaymentMethod
import com.dorderio.app.utilities.AccountManager
import com.dorderio.app.utilities.BillingHelper
import com.dorderio.app.utilities.CreditsIab
import com.dorderio.app.utilities.Iab
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.utilities.test.creditPacks
import com.dorderio.app.utilities.updateUsage
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.decimalFormatSymbols
import com.dorderio.core.base.ensureScrolling
import com.dorderio.core.base.fadeIn
import com.dorderio.core.base.fadeOut
import com.dorderio.core.base.integerRes
import com.dorderio.core.base.plural
import com.dorderio.core.base.prefs
import com.dorderio.core.base.putBoolean
import com.dorderio.core.base.resourceId
import com.dorderio.core.base.setOnApplyWindowInsets
import com.dorderio.core.base.setVisibleAnimated
import com.dorderio.core.base.string
import com.dorderio.core.base.stringRes
import com.dorderio.core.base.themeColor
import com.dorderio.core.util.bottomInset
import com.dorderio.core.util.extractInt
import com.dorderio.core.util.fromHtml
import com.dorderio.core.util.reportException
import com.fluer.app.R
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.addresselement.AddressDetails
import kotlin.LazyThreadSafetyMode

class CreditPacksActivity : ToolbarActivity(), CreditsIab {
    override val tag = "Credit IAB"
    override var paymentReference = ""

    override val enableBilling: Boolean
        get() = false

    override var billingCountry = ""

    override val productSkus = AccountManager.products

    /**
     * Filled only in onSkuDetailsLoaded and keyed by SKU ID; until then lookups give null and the
     * buy button shows the placeholder price.
     */
    val skuDetailsById = mutableMapOf<String, SkuDetails>()
    /**
     * Defaults to the second entry of productNames.
     */
    var selectedSku = productNames[1]

    override var hasAccess = false

    override var purchases: List<Purchase>? = null

    override var skuGroup: String? = null

    override var pendingCallback: (() -> Unit)? = null

    override var paymentConfig: BillingHelper? = null

    private val buyButton by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.bBuyCredit) }

    /**
     * Offset of an unselected pack, taken from flProduct1 as laid out; the selected pack animates
     * to 0 instead.
     */
    var hiddenTranslationY = 0f

    override lateinit var wrapper: StripePayment.Wrapper
    /**
     * Minimum credits a pack must give to stay visible; at the default 0, setPrices hides no pack
     * with a non-negative credit count.
     */
    var requiredCredits = 0

    override val layoutId: Int
        get() = R.layout.activity_credit_packs

    override val billingDetails: PaymentSheet.BillingDetails?
        get() = null

    override val shippingDetails: AddressDetails?
        get() = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Reads back what saveReplacePurchases wrote in onSaveInstanceState.
        restorePurchaseState(savedInstanceState)

        setTitle(R.string.buy_credits)
        requiredCredits = intent.getIntExtra("argRequiredCredit", requiredCredits)

        // Read before updateProductSelection animates any pack, so it holds the layout's offset
        // rather than a value mid-animation.
        hiddenTranslationY = flProduct1.translationY

        selectedSku = savedSelection ?: selectedSku
        tvDescription.text = stringRes(R.string.stock_up_on_credits_and_unlock_tons_of_content_as_you_go).fromHtml()

        bindProductButtons()

        // Set up payment methods dropdown
        sPaymentMethod.adapter = Iab.IconPaymentMethodAdapter(this)
        sPaymentMethod.onItemSelectedListener = this
        buyButton.setOnClickListener {
            purchase(selectedSku)
        }

        startSetup()
        updateProductSelection()

        // Runs only on first creation, not after recreation, so the log and the seen-screen flag
        // are written once per visit.
        if (savedInstanceState == null) {
            logDebug("credit packs")
            userPrefs.putBoolean("prefsKeySeenCreditPacksScreen", true)
        }
    }

    override fun onStart() {
        super.onStart()

        setupWithDefaults()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        saveReplacePurchases(outState)
        // onCreate and onSkuDetailsLoaded read savedSelection to restore the chosen pack.
        savedSelection = selectedSku
    }

    override fun onDestroy() {
        // Billing is released before the superclass tears the activity down.
        releaseBilling()
        super.onDestroy()
    }

    fun bindProductButtons() {
        // Button IDs are looked up by name, so the i-th SKU maps to bProduct{i+1}; the layout
        // needs one such button per productNames entry.
        productNames.forEachIndexed { i, sku ->
            findViewById<View>(resourceId("bProduct${i + 1}", "id")).apply {
                setOnClickListener {
                    selectedSku = sku

                    buyButton?.let { bBuyCredit ->
                        bBuyCredit.text = string(R.string.buy_for_s, getPrice(selectedSku, skuDetailsById[selectedSku]) ?: "?${decimalFormatSymbols.decimalSeparator}??")
                    }

                    updateProductSelection()
                }
            }
        }
    }

    val llButtons by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.llButtons) }

    val llContent by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.llContent) }

    val flProduct1 by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.flProduct1) }

    val bProduct1 by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.bProduct1) }

    val bProduct2 by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.bProduct2) }

    val bProduct3 by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.bProduct3) }

    val llRoot by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.llRoot) }

    private val tvDescription by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tvDescription) }

    private val sPaymentMethod by lazy(LazyThreadSafetyMode.NONE) { findViewById<Spinner>(R.id.sPaymentMethod) }

    fun updateProductSelection() {
        val animationDuration = integerRes(android.R.integer.config_shortAnimTime)

        // The selected pack slides to translationY 0 and the others to hiddenTranslationY; its
        // selection overlay fades out while the overlays of the other packs fade in.
        productNames.forEachIndexed { i, sku ->
            findViewById<View>(resourceId("flProduct${i + 1}", "id")).animate().translationY(if (sku == selectedSku) 0f else hiddenTranslationY).setDuration(animationDuration.toLong())
            findViewById<View>(resourceId("vProduct${i + 1}Selection", "id")).apply {
                if (sku == selectedSku)
                    fadeOut(duration = animationDuration)
                else
                    fadeIn(duration = animationDuration, ignoreVisibility = true)
            }
        }
    }

    /**
     * Looks up by the product title of selectedSku first, then by selectedSku itself.
     */
    override fun getSkuDetails(product: String): SkuDetails? =
        skuDetailsById[getProductTitle(selectedSku)] ?: skuDetailsById[selectedSku]

    /**
     * No progress UI and no reaction to the payment sheet on this screen.
     */
    override fun showPurchaseProgress(show: Boolean) {}

    override fun onPaymentSheetReady() {}

    override fun statusBarColor() = themeColor
    override fun toolbarColor() = themeColor

    /**
     * Spinner positions match PaymentMethod ordinals, so the getter reads the enum at the selected
     * position; the setter changes the spinner and prices only inside the callback given to
     * checkDiscountThenConfirm.
     */
    override var paymentMethod: PaymentMethod
        get() = PaymentMethod.values()[sPaymentMethod.selectedItemPosition]
        set(value) {
            checkDiscountThenConfirm(value) {
                sPaymentMethod.setSelection(value.ordinal)
                setPrices(value)
            }
        }

    override fun setPrices(paymentMethod: PaymentMethod) {
        // For Google payment the credit count is the integer extractInt finds in the value from
        // a() of the loaded details; otherwise, or if that is null, it comes from prefs by pack
        // after removing the SKU group: with skuGroup g, credits.g.2.1 becomes credits.2.1 and
        // reads mediumCreditPackAmount, and any unmatched ID gets the large amount.
        productNames.forEachIndexed { i, sku ->
            val credits = (if (paymentMethod == PaymentMethod.GOOGLE) skuDetailsById[sku]?.a()?.extractInt() else null)
                // Products of a SKU group are matched by their ID without the group part
                ?: when (skuGroup?.let { sku.replace(".$it.", ".") } ?: sku) {
                    "credits.1.1" -> prefs().getInt("smallCreditPackAmount", Constants.defaultSmallCreditPackAmount)
                    "credits.2.1" -> prefs().getInt("mediumCreditPackAmount", Constants.defaultMediumCreditPackAmount)
                    else -> prefs().getInt("largeCreditPackAmount", Constants.defaultLargeCreditPackAmount)
                }

            // The last pack always stays visible. Example: requiredCredits 8, packs of 5, 10 and
            // 30 credits, first selected: the first is hidden and the selection moves to the
            // second, which is checked next in the same pass.
            if (credits < requiredCredits && i < productNames.lastIndex) {
                findViewById<View>(resourceId("flProduct${i + 1}", "id")).visibility = View.INVISIBLE
                if (sku == selectedSku)
                    selectedSku = productNames[i + 1]
            } else {
                val price = getPrice(sku, skuDetailsById[sku], paymentMethod)
                findViewById<TextView>(resourceId("tvProduct${i + 1}", "id")).text = plural(R.plurals.p_credits, credits)
                findViewById<TextView>(resourceId("tvProduct${i + 1}Price", "id")).text = price
                // Only the selected pack updates the buy button, with the same placeholder when
                // the price is null.
                if (sku == selectedSku) {
                    buyButton?.let { bBuyCredit ->
                        bBuyCredit.text = string(R.string.buy_for_s, price ?: "?${decimalFormatSymbols.decimalSeparator}??")
                    }
                }
            }
        }
    }

    override fun fetchInventory(
        fromUserAction: Boolean,
        oneOffSkus: List<String>?,
        subscriptionSkus: List<String>?,
        onFailure: ((BillingResult) -> Unit)?,
        callback: (List<SkuDetails>, List<Purchase>) -> Unit
    ) {
        // bindProductButtons reads productNames again, so with a SKU group the click handlers are
        // rebuilt before inventory is fetched.
        if (skuGroup != null)
            bindProductButtons()
        super.fetchInventory(fromUserAction, oneOffSkus, subscriptionSkus, onFailure, callback)
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        initBilling()

        // Hands the spinner and buttons to the creditPacks handles from the test utilities.
        creditPacks.dropDown.paymentMethod.set(sPaymentMethod)
        creditPacks.button.credits5.set(bProduct1)
        creditPacks.button.credits10.set(bProduct2)
        creditPacks.button.credits30.set(bProduct3)
        creditPacks.button.buy.set(buyButton)

        appBar?.let { ensureScrolling(it, true) }

        // Keeps the bottom system window inset in bottomInset each time insets are applied.
        llRoot.setOnApplyWindowInsets {
            bottomInset = it.systemWindowInsetBottom
        }

        llButtons.setVisibleAnimated(true, false)
        llContent.setVisibleAnimated(true, false)
    }

    override fun promoCode(): String = ""

    override fun purchaseMetadata(): Map<String, String>? = null

    override fun onPurchasePending() {}

    /**
     * Does not finish the activity; it only refreshes usage through isVerifying.
     */
    override fun closeScreen() {
        isVerifying()
    }

    /**
     * Refreshes usage, then always reports that no verification is in progress.
     */
    override fun isVerifying(): Boolean {
        updateUsage()
        return false
    }

    override fun simulateAcquiringInventory() = false

    override fun onPurchaseCancelled() {}

    override fun onPurchaseRefreshed() {}

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    override fun onSkuDetailsLoaded(details: List<SkuDetails>) {
        // Keeps a selection restored from savedSelection; any other value goes back to the second
        // product.
        if (selectedSku != savedSelection)
            selectedSku = productNames[1]

        for (sku in productNames) {
            val skuDetails = details.firstOrNull { it.sku == sku }

            // A missing SKU is reported and left out of skuDetailsById, so its price stays unknown
            // while the other SKUs still load.
            if (skuDetails != null)
                skuDetailsById[sku] = skuDetails
            else
                reportException(Exception("Could not find IAB details of $sku"))
        }

        val paymentMethod = this.paymentMethod
        // Only Google prices come from these details; other payment methods get their prices
        // through the paymentMethod setter.
        if (paymentMethod == PaymentMethod.GOOGLE) {
            setPrices(paymentMethod)
        }
    }
}
