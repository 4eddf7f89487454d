/*
 * Runs a checkout screen for licensing a list of items, combining a recycler list with a payment
 * interface that performs the payment. onCreate reads the items from intent extras as JSON, merges
 * them with a cart list held in the companion object and shared by every instance, then picks the
 * current item before starting the payment side and the list. When add-to-cart mode is on, finish
 * copies the screen's items into that cart, while licensing and removals take items out of it.
 * Lifecycle callbacks go to both supertypes in a fixed order.
 */
package com.dorderio.app.activity.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.dorderio.app.logWarning
import com.dorderio.app.model.Asset
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.Licenseable
import com.dorderio.app.utilities.LicensePayment
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.utilities.showLicensedAssets
import com.dorderio.core.activity.RecyclerActivity
import com.dorderio.core.base.drawable
import com.dorderio.core.base.gson
import com.dorderio.core.util.logException
import com.dorderio.core.util.tint
import com.dorderio.core.util.toJson
import com.dorderio.core.view.CollapsingToolbarLayoutWithScrimListener
import com.fluer.app.R
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.addresselement.AddressDetails
import java.util.concurrent.CancellationException
import org.json.JSONObject

abstract class LicensePaymentActivity : RecyclerActivity<Licenseable>(), LicensePayment {

    override lateinit var wrapper: StripePayment.Wrapper

    override lateinit var productVar: String
    override lateinit var licenseables: MutableList<Licenseable>
    override lateinit var licensed: List<Licenseable>
    override lateinit var previouslyLicensedAssets: List<Asset>
    override var hasLicensed = false
    override val menuResId: Int
        get() = R.menu.add_to_cart
    /**
     * When true, finish replaces the shared cart with this screen's items; the flag is kept across
     * recreation under ADD_TO_CART.
     */
    private var addToCart = false

    override val currency
        get() = "USD"

    override val progressView: View? by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.progressMain) }

    override val billingDetails: PaymentSheet.BillingDetails?
        get() = null

    override val shippingDetails: AddressDetails?
        get() = null

    override fun onPaymentDismissed() {}

    override val isBillingRequired: Boolean
        get() = false

    override val screenName: String
        get() = "Licensing"

    var currentLicenseable: Licenseable? = null

    override val items: List<Licenseable>
        get() = licenseables

    /**
     * With close, licensing is complete: cart mode is dropped and the cart emptied so finish
     * cannot refill it, RESULT_OK is set, and the new and previously licensed assets are shown
     * before the screen closes. Otherwise only cart entries whose license id is a key of the map
     * are removed. The parent handler runs afterwards in both cases.
     */
    override fun onAssetsLicensed(assetsByLicenseId: Map<String, Collection<Asset>>, assets: List<Asset>, joParams: JSONObject, close: Boolean) {
        if (close) {
            addToCart = false
            cartItems.clear()
            setResult(Activity.RESULT_OK)
            showLicensedAssets(assets + previouslyLicensedAssets) {
                finish()
            }
        } else
            cartItems.removeAll { assetsByLicenseId.containsKey(it.licenseId) }

        super.onAssetsLicensed(assetsByLicenseId, assets, joParams, close)
    }

    private var amount = 0.0
    override fun getAmount() = amount
    override fun setAmount(s: Double) { amount = s }
    private var note = ""
    override fun getNote() = note
    override fun setNote(s: String) { note = s }

    private var cartMode = false

    override val activity: LicensePaymentActivity
        get() = this

    /**
     * 0 is View.VISIBLE, so the screen counts as idle whenever the progress indicator is not
     * shown.
     */
    override val isIdle: Boolean
        get() = progressVisibility != 0

    /**
     * Runs the interface's default handling, then reports true whatever that did.
     */
    override fun onPaymentConfirmed(joResponse: JSONObject?, joParams: JSONObject): Boolean {
        super.onPaymentConfirmed(joResponse, joParams)
        return true
    }

    override fun onPaymentCancelled() {}

    override fun onPaymentFailed() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reads the single item from the "item" extra. If Gson rejects it with a "duplicate key"
        // message, the JSON is parsed into an untyped value, turned back into JSON and parsed
        // again as a Licenseable. Any other failure, or a failed retry, is logged and gives null.
        // CancellationException is rethrown rather than turned into a failure.
        val item: Licenseable? = intent.extras?.getString("item")?.let { json ->
            val type = object : TypeToken<Licenseable>() {}.type
            val result = try {
                Result.success(gson.fromJson<Licenseable>(json, type))
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                Result.failure(t)
            }
            val error = result.exceptionOrNull()
            if (error == null)
                result.getOrNull()
            else if (error is JsonSyntaxException && error.message?.contains("duplicate key") == true) {
                logWarning("Duplicate JSON key, falling back to remove duplicates and retry", error)
                val retry = try {
                    Result.success(gson.fromJson<Any>(json, object : TypeToken<Any>() {}.type)?.let {
                        gson.fromJson<Licenseable>(it.toJson(), type)
                    })
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    Result.failure(t)
                }
                val retryError = retry.exceptionOrNull()
                if (retryError != null) {
                    logException(Exception("Extra $type cannot be deserialized from $json", retryError))
                    null
                } else
                    retry.getOrNull()
            } else {
                logException(Exception("Extra $type cannot be deserialized from $json", error))
                null
            }
        }

        // Same parse-and-retry scheme as the single item, for the list passed under
        // "argLicenseables"; a missing extra or failed parse gives null.
        val passedLicenseables: MutableList<Licenseable>? = intent.extras?.getString("argLicenseables")?.let { json ->
            val type = object : TypeToken<MutableList<Licenseable>>() {}.type
            val result = try {
                Result.success(gson.fromJson<MutableList<Licenseable>>(json, type))
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                Result.failure(t)
            }
            val error = result.exceptionOrNull()
            if (error == null)
                result.getOrNull()
            else if (error is JsonSyntaxException && error.message?.contains("duplicate key") == true) {
                logWarning("Duplicate JSON key, falling back to remove duplicates and retry", error)
                val retry = try {
                    Result.success(gson.fromJson<Any>(json, object : TypeToken<Any>() {}.type)?.let {
                        gson.fromJson<MutableList<Licenseable>>(it.toJson(), type)
                    })
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    Result.failure(t)
                }
                val retryError = retry.exceptionOrNull()
                if (retryError != null) {
                    logException(Exception("Extra $type cannot be deserialized from $json", retryError))
                    null
                } else
                    retry.getOrNull()
            } else {
                logException(Exception("Extra $type cannot be deserialized from $json", error))
                null
            }
        }

        // The passed list wins; otherwise the single item alone; otherwise an empty list.
        licenseables = passedLicenseables ?: if (item != null) mutableListOf(item) else ArrayList()

        // Without saved state, stay in cart mode if the first item is already in the cart
        addToCart = (if (savedInstanceState != null)
            savedInstanceState.getBoolean(ADD_TO_CART)
        else {
            // Example: if the first item's license id matches a cart entry, cart mode resumes. An
            // empty list gives null, which the == true check turns into false.
            licenseables.firstOrNull()?.let { firstCartItem ->
                cartItems.any { it.licenseId == firstCartItem.licenseId }
            }
        }) == true

        // Cart entries are appended after the passed items and duplicates by licenseId are
        // dropped, keeping the first. Example: passed A, B with cart B, C gives A, B, C.
        licenseables = (licenseables.asSequence() + cartItems).distinctBy(Licenseable::licenseId).toMutableList()
        // Null only when the merged list is empty and no single item was passed.
        currentLicenseable = item ?: licenseables.firstOrNull()
        // The payment side is initialised and its listeners attached before
        // RecyclerActivity.onCreate, with licenseables and currentLicenseable already assigned.
        super<LicensePayment>.onCreate(savedInstanceState)
        super<LicensePayment>.attachPaymentListeners()

        super<RecyclerActivity>.onCreate(savedInstanceState)

        (collapsingToolbarLayout as? CollapsingToolbarLayoutWithScrimListener)?.scrimListener = { scrimmed: Boolean ->
            cartMode = scrimmed
            setProcessing(!cartMode)
            supportActionBar?.setHomeAsUpIndicator(tint(drawable(homeIcon), navigationIconRes))
            invalidateOptionsMenu()
        }
        setTitle(R.string.confirm_and_pay)
    }

    /**
     * Because onCreate merged the cart into licenseables, copying the whole list here keeps
     * earlier cart items too.
     */
    override fun finish() {
        if (addToCart) {
            cartItems.apply {
                clear()
                addAll(licenseables)
            }
        }

        super.finish()
    }

    override fun returnLicenseables() {
        // onCreate reads this key, so a later creation from this intent starts from the current
        // list rather than the original one.
        intent.putExtra("argLicenseables", gson.toJson(licenseables, object : TypeToken<List<Licenseable>>() {}.type))
        super.returnLicenseables()
    }

    /**
     * The cart entry is always removed, but the parent removal and the list reload run only if
     * this screen's list held that id.
     */
    override fun removeLicense(licenseId: String, fromOnLicensed: Boolean) {
        cartItems.removeAll { it.licenseId == licenseId }

        if (licenseables.removeAll { it.licenseId == licenseId }) {
            super.removeLicense(licenseId, fromOnLicensed)
            reloadItems()
        }

        // Closes once no items remain and nothing has been licensed. If add-to-cart mode is on,
        // finish then leaves the cart empty.
        if (licenseables.isEmpty() && !hasLicensed)
            finish()
    }

    override fun onEventMainThread(event: BusEvent) = super<LicensePayment>.onEventMainThread(event)

    override fun onSaveInstanceState(outState: Bundle) {
        super<RecyclerActivity>.onSaveInstanceState(outState)
        super<LicensePayment>.onSaveInstanceState(outState)
        outState.putBoolean(ADD_TO_CART, addToCart)
    }

    /**
     * Both supertypes restore first; a restored screen with no items left closes at once.
     */
    override fun onRestoreState(savedInstanceState: Bundle?) {
        super<RecyclerActivity>.onRestoreState(savedInstanceState)
        super<LicensePayment>.onRestoreState(savedInstanceState)

        if (licenseables.isEmpty())
            finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<RecyclerActivity>.onActivityResult(requestCode, resultCode, data)
        super<LicensePayment>.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reverse of creation order: the payment side is torn down before the list activity.
     */
    override fun onDestroy() {
        super<LicensePayment>.onDestroy()
        super<RecyclerActivity>.onDestroy()
    }

    /**
     * Gives -1 outside cart mode; the scrim listener set in onCreate switches cartMode and redraws
     * the menu.
     */
    override val navigationIconRes
        get() = if (cartMode) super.navigationIconRes else -1

    /**
     * The add-to-cart action sets the flag before finishing, so finish copies the list into the
     * cart.
     */
    override fun onOptionsItemSelected(item: MenuItem) =
            if (item.itemId == R.id.add_to_cart) {
                addToCart = true
                finish()
                true
            } else
                super.onOptionsItemSelected(item)

    companion object {
        const val ADD_TO_CART = "ADD_TO_CART"
        // Held in the companion, so its contents outlive any single instance of the screen and are
        // shared by all of them.
        val cartItems: MutableList<Licenseable> = mutableListOf()
    }
}
