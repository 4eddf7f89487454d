/*
 * Runs the licence payment screen against a local AppServer and a fake Play Store. Every test
 * signs in fresh in signIn and clears PlayStore's purchases. It then opens ContainerActivity on
 * LICENSE_PAYMENT with a JSON list of items and presses bPay. The outcome is read from the
 * activity's result intent, the fragment's licenseables and licensed lists, and the credit balance
 * fetched from the server. Credits come from validating an owned pack, which leaves a balance of
 * 5. Card payments succeed only after PaymentSheet.approveNext.
 */
package com.dorderio.app.fragments.editor

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.PlayStore
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.AccountSetupActivity
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.execute
import com.dorderio.app.network.jsonObjectBody
import com.dorderio.app.network.model.NetworkResponse
import com.dorderio.app.network.useServer
import com.dorderio.app.utilities.hasBusinessWorkspace
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.server.AppServer
import com.fluer.app.R
import com.stripe.android.paymentsheet.PaymentSheet
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LicensePaymentTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    private val server = AppServer()

    @Before
    fun signIn() {
        useServer(server)
        val data = (runBlocking {
            ApiImpl(app).execute(server.baseUrl, "business/users", MethodType.POST,
                jsonObjectBody(JSONObject().put("email", "ann@example.com").put("password", "pw")),
                doNotAppendCredentials = true, parseErrorResponse = false, ignore403 = false)
        }.data as JSONObject).getJSONObject("data")
        // Only the token and hash are stored; unlike SignedInServer, no user JSON with a company
        // is written, so the user starts with no plans.
        userPrefs().edit().putString("user_token", data.getString("user_token")).putString("user_hash", data.getString("user_hash")).commit()
        PlayStore.reset()
    }

    @After
    fun stop() = server.close()

    /**
     * If the condition already holds, the deadline is now and the loop is skipped. Otherwise the
     * main looper is drained every 20 ms until the condition holds or the time runs out. A timeout
     * does not fail, so waitFor(3000) { false } simply lets 3 seconds of work run. The last idle
     * flushes anything posted during the final sleep.
     */
    private fun waitFor(millis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + if (condition()) 0 else millis
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The cast throws if the fetch fails, which fails the test at that point.
     */
    private fun balance() = (runBlocking { Dorderio.repository.fetchCredit(true) } as NetworkResponse.Success).data

    private fun open(vararg items: JSONObject) = Robolectric.buildActivity(ContainerActivity::class.java,
        Intent(app, ContainerActivity::class.java).putExtra(ContainerActivity.EXTRA_SCREEN, Screen.LICENSE_PAYMENT)
            .putExtra("argLicenseables", JSONArray(items.toList()).toString())).setup().get()

    /**
     * An item with price 0.0 can only be bought with credits; businessUpsell marks one that needs
     * a business workspace first.
     */
    private fun item(id: String, price: Double = 0.0, credits: Int = 0, businessUpsell: Boolean = false) =
        JSONObject().put("licenseId", id).put("price", price).put("requiredCredits", credits).put("businessUpsell", businessUpsell)

    private fun pay(activity: Activity) {
        activity.findViewById<android.view.View>(R.id.bPay).performClick()
    }

    /**
     * Each entry of the JSON array in argLicensedAssets carries its licence id under "license".
     */
    private fun deliveredLicences(activity: Activity): List<String> {
        val json = JSONArray(shadowOf(activity).resultIntent.getStringExtra("argLicensedAssets"))
        return (0 until json.length()).map { json.getJSONObject(it).getString("license") }
    }

    @Test
    fun cardPaymentLicensesTheItemsAndDeliversTheirAssets() {
        val activity = open(item("photo.1", price = 2.5), item("photo.2", price = 1.5))
        PaymentSheet.approveNext()
        pay(activity)
        waitFor { activity.isFinishing }

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(setOf("photo.1", "photo.2"), deliveredLicences(activity).toSet())
    }

    @Test
    fun aCancelledPaymentSheetLicensesNothingAndKeepsTheItems() {
        val activity = open(item("photo.1", price = 2.5))
        // No approveNext, so the sheet ends without payment.
        pay(activity)
        waitFor(3000) { false }

        assertFalse(activity.isFinishing)
        val screen = (activity as ContainerActivity).contentFragment() as StockLicensePayment
        assertEquals(listOf("photo.1"), screen.licenseables.map { it.licenseId })
        assertTrue(screen.licensed.isEmpty())
    }

    @Test
    fun creditsPayWhenTheBalanceCoversThemElseTheCardSheetOpens() {
        // The balance starts at 0, below the 3 credits needed, so the card sheet opens. It is not
        // approved, so nothing finishes.
        val short = open(item("icon.1", price = 1.0, credits = 3))
        pay(short)
        waitFor(3000) { false }
        assertFalse("no credits: the card sheet opened and was closed", short.isFinishing)

        // Validating the owned pack credits the account: the balance goes from 0 to 5, and paying
        // 3 credits leaves 5 − 3 = 2.
        val pack = PlayStore.own("credits.1.1")
        runBlocking { Dorderio.repository.validateReceipt("credits.1.1", pack.purchaseToken, pack.orderId, false) }
        assertEquals(5, balance())
        val activity = open(item("icon.1", price = 1.0, credits = 3))
        pay(activity)
        waitFor { activity.isFinishing }

        assertEquals(listOf("icon.1"), deliveredLicences(activity))
        assertEquals(2, balance())
    }

    @Test
    fun tooFewCreditsForAnItemSoldOnlyForCreditsOpenTheCreditPacks() {
        // With price 0.0 there is no card option, so 0 credits for a 3-credit item sends the user
        // to CREDIT_PACKS and nothing is spent.
        val activity = open(item("icon.1", credits = 3))
        pay(activity)
        waitFor(3000) { shadowOf(activity).peekNextStartedActivity() != null }

        val packs = shadowOf(activity).nextStartedActivity
        assertEquals(Screen.CREDIT_PACKS, packs.getSerializableExtra(ContainerActivity.EXTRA_SCREEN))
        assertFalse(activity.isFinishing)
        assertEquals(0, balance())
    }

    @Test
    fun aCreditPaymentTheServerRefusesGrantsNothingAndLetsTheUserPayAgain() {
        val pack = PlayStore.own("credits.1.1")
        runBlocking { Dorderio.repository.validateReceipt("credits.1.1", pack.purchaseToken, pack.orderId, false) }
        // One credit for two licences: the server asks at least one a licence.
        val activity = open(item("icon.1", credits = 1), item("icon.2"))
        val screen = (activity as ContainerActivity).contentFragment() as StockLicensePayment
        pay(activity)
        waitFor(3000) { false }

        assertFalse(activity.isFinishing)
        // The balance is still 5: the refused payment took no credits.
        assertEquals(5, balance())
        assertTrue(screen.licensed.isEmpty() && screen.licenseables.size == 2)
        // loading must be false again, or the pay button would stay blocked for another try.
        assertFalse("the flow ended: another payment may start", screen.loading)
        assertTrue(screen.isIdle())
    }

    @Test
    fun businessItemsLeadToAWorkspaceThenToItsPlan() {
        val activity = open(item("video.1", price = 9.0, businessUpsell = true))
        pay(activity)
        waitFor(3000) { false }
        // The workspace setup is started for a result, so the payment screen can continue once
        // setup reports back.
        val setup = shadowOf(activity).nextStartedActivityForResult
        assertEquals(AccountSetupActivity::class.java.name, setup.intent.component?.className)
        assertTrue(setup.intent.getBooleanExtra("argCreateWorkspaceFlow", false))

        // The started intent is run as its own activity so the workspace really gets created on
        // the server.
        val workspace = Robolectric.buildActivity(AccountSetupActivity::class.java, setup.intent).setup().get()
        waitFor { workspace.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(workspace).resultCode)
        assertTrue(hasBusinessWorkspace)

        PaymentSheet.approveNext()
        // The setup result is handed back by hand, and approveNext goes first so the plan payment
        // that follows succeeds.
        shadowOf(activity).receiveResult(setup.intent, Activity.RESULT_OK, null)
        // The plans are read from the stored user JSON, which the flow rewrites once the plan is
        // bought.
        fun plans() = JSONObject(userPrefs().getString("prefsKeyUser", null)!!).getJSONObject("company").getJSONArray("plans")
        waitFor { activity.isFinishing && plans().length() > 0 }

        assertEquals(listOf("video.1"), deliveredLicences(activity))
        assertEquals("business", plans().getString(0))
    }
}
