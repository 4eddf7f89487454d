/*
 * Runs a licensing payment screen as an abstract list fragment: it reads the items to license from
 * a JSON fragment argument, lets the LicensePayment interface drive the payment, and writes the
 * argument back as items are removed. Each overridden lifecycle callback is forwarded to both
 * LicensePayment and RecyclerScreenFragment, in a fixed order per callback. The licenseables list
 * is shared state: onCreate fills it, setLicenseIdOnSelection removes from it,
 * onLicenseablesChanged saves it, and an empty list clears the screen. When licensing closes the
 * screen, the new and previously licensed assets go to the host activity.
 */
package com.dorderio.app.fragments.editor

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import com.dorderio.app.ErrorLogger
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.model.Asset
import com.dorderio.app.model.Licenseable
import com.dorderio.app.utilities.LicensePayment
import com.dorderio.app.utilities.StripePayment
import com.dorderio.app.utilities.deliverLicensedAssets
import com.dorderio.app.utilities.hasBusinessWorkspace
import com.dorderio.app.utilities.userSignedIn
import com.dorderio.app.utilities.workspaceCreationEnabled
import com.dorderio.core.activity.ToolbarActivity
import com.dorderio.core.base.defaultGson
import com.dorderio.core.base.gson
import com.dorderio.core.fragment.RecyclerScreenFragment
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.LazyViewById
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.toJsonString
import com.fluer.app.R
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.addresselement.AddressDetails
import org.json.JSONObject
import java.util.concurrent.CancellationException

abstract class LicensePaymentScreen : RecyclerScreenFragment<Licenseable>(), LicensePayment {
    override lateinit var licensed: List<Licenseable>
    override lateinit var previouslyLicensedAssets: List<Asset>
    override lateinit var productVar: String
    override lateinit var wrapper: StripePayment.Wrapper
    override lateinit var licenseables: MutableList<Licenseable>
    override var licenseId: String = ""
    override var amount: Double = 0.0
    override val currency: String
        get() = "USD"
    override val status: String
        get() = "Licensing"
    override val products: List<Licenseable>
        get() = licenseables
    override val shippingDetails: AddressDetails?
        get() = null
    override val billingDetails: PaymentSheet.BillingDetails?
        get() = null
    override val progressView: View? by LazyViewById(this, R.id.progressMain, true)
    /**
     * A missing progress view gives null != true, so the screen counts as idle unless the view
     * exists and is visible.
     */
    override fun isIdle(): Boolean = progressView?.isVisible != true
    override var paymentSheetFlow: Boolean = false
    override val hostActivity: ToolbarActivity? get() = (toolbarActivity)
    override val doInitialRefreshFromNetwork: Boolean
        get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        var parsed: MutableList<Licenseable>? = null
        val json = arguments?.getString("argLicenseables")
        if (json != null) {
            val type = object : TypeToken<MutableList<Licenseable>>() {}.type
            val result: Result<MutableList<Licenseable>?> = try {
                Result.success(gson.fromJson(json, type))
            } catch (e: CancellationException) {
                throw e
            } catch (t: Throwable) {
                Result.failure(t)
            }
            val error = result.exceptionOrNull()
            if (error == null) {
                parsed = result.getOrNull()
            } else if (error is JsonSyntaxException && error.message?.contains("duplicate key") == true) {
                // Parse into a generic structure that drops duplicate keys, then deserialize the cleaned JSON again
                ErrorLogger.log("Duplicate JSON key, falling back to remove duplicates and retry", error)
                val retry: Result<MutableList<Licenseable>?> = try {
                    val lenient: Any? = gson.fromJson(json, object : TypeToken<Any>() {}.type)
                    // The generic tree is re-serialised and parsed with defaultGson instead of
                    // gson; a null tree, as from a JSON null literal, leaves parsed null.
                    Result.success(if (lenient != null) defaultGson.fromJson(lenient.toJsonString(), type) else null)
                } catch (e: CancellationException) {
                    throw e
                } catch (t: Throwable) {
                    Result.failure(t)
                }
                val retryError = retry.exceptionOrNull()
                if (retryError == null) {
                    parsed = retry.getOrNull()
                } else {
                    ErrorReporter.report(Exception("Extra $type cannot be deserialized from $json", retryError))
                }
            } else {
                // Any other parse error is reported, and the screen starts with an empty list.
                ErrorReporter.report(Exception("Extra $type cannot be deserialized from $json", error))
            }
        }
        // licenseables is assigned before both super onCreate calls, so a missing or unreadable
        // argument still leaves an initialised, empty list.
        licenseables = parsed ?: ArrayList()
        super<LicensePayment>.onCreate(savedInstanceState)
        super<RecyclerScreenFragment>.onCreate(savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // LicensePayment runs first for create and destroy, but after the fragment for save,
        // result and restore.
        super<LicensePayment>.onActivityCreated()
        super<RecyclerScreenFragment>.onActivityCreated(savedInstanceState)
    }

    override fun onDestroy() {
        super<LicensePayment>.onDestroy()
        super<RecyclerScreenFragment>.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super<RecyclerScreenFragment>.onSaveInstanceState(outState)
        super<LicensePayment>.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<RecyclerScreenFragment>.onActivityResult(requestCode, resultCode, data)
        super<LicensePayment>.onActivityResult(requestCode, resultCode, data)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super<RecyclerScreenFragment>.restoreState(savedInstanceState)
        super<LicensePayment>.restoreState(savedInstanceState)

        // An empty list after restore, for example when every item was licensed before recreation,
        // clears the shown items.
        if (licenseables.isEmpty())
            clearItems()
    }

    override fun onLicenseablesChanged() {
        // Writing the current list back to the argument makes a recreated fragment parse the
        // reduced list in onCreate, not the original one.
        arguments?.putString(
            "argLicenseables",
            gson.toJson(licenseables, object : TypeToken<MutableList<Licenseable>>() {}.type)
        )
        super.onLicenseablesChanged()
    }

    override fun handlePaymentResponse(response: JSONObject?, request: JSONObject): Boolean {
        // The result of the shared handler is ignored; this screen always reports the response as
        // handled.
        super.handlePaymentResponse(response, request)
        return true
    }

    override fun onPaymentStarted() {}

    override fun onPaymentFinished() {}

    override fun refreshFromNetwork() {}

    override fun onLicensed(
        assetsByLicenseId: Map<String, Collection<Asset>>,
        assets: List<Asset>,
        joParams: JSONObject,
        close: Boolean
    ) {
        // On close, 2 newly licensed assets and 1 previous one are delivered together as 3;
        // otherwise only a payment-sheet flow restarts. The shared onLicensed runs in both cases.
        if (close) {
            hostActivity?.deliverLicensedAssets(assets + previouslyLicensedAssets)
            clearItems()
        } else if (paymentSheetFlow) {
            restartPaymentFlow()
        }
        super.onLicensed(assetsByLicenseId, assets, joParams, close)
    }

    override fun setLicenseIdOnSelection(licenseId: String, fromOnLicensed: Boolean) {
        // removeAll drops every item with that licenseId, so for ids [a, b, a] and a, it leaves
        // [b]; the shared handler and list refresh run only when something was removed.
        if (licenseables.removeAll { it.licenseId == licenseId }) {
            super.setLicenseIdOnSelection(licenseId, fromOnLicensed)
            refreshList()
        }

        // An empty list clears the screen, except during a payment-sheet flow.
        if (licenseables.isEmpty() && !paymentSheetFlow)
            clearItems()
    }

    override fun startUpsell() {
        // Only a signed-in user with workspace creation enabled and no business workspace is sent
        // to workspace setup; everyone else gets the shared upsell.
        if (userSignedIn && workspaceCreationEnabled && !hasBusinessWorkspace) {
            val intent = activity?.let {
                createIntent(
                    it, AccountSetupActivity::class.java,
                    "argCreateWorkspaceFlow" to true,
                    "argReason" to "Business upsell"
                )
            }
            // With no activity there is no intent, so nothing is started and the shared upsell is
            // skipped too.
            if (intent != null)
                startActivityForResult(intent, 9201)
        } else super.startUpsell()
    }
}
