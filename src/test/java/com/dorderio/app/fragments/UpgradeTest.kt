/*
 * Covers the upgrade screen reached from an upgrade prompt, and the rule that only a completed
 * payment unlocks PDF import. openFromPrompt signs in with the given plans and opens a plain
 * ContainerActivity. It calls showUpgradePrompt and then opens the activity that prompt started.
 * Every controller is kept so close can take each one down before the server is closed.
 * PaymentSheet.approveNext decides whether the next sheet succeeds, and canUnlockPdf is checked
 * after each attempt.
 */
package com.dorderio.app.fragments

import android.content.Intent
import android.telephony.TelephonyManager
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.canUnlockPdf
import com.dorderio.app.utilities.showUpgradePrompt
import com.dorderio.core.activity.ContainerActivity
import com.fluer.app.R
import com.stripe.android.paymentsheet.PaymentSheet
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    /**
     * Nullable because the server only starts inside openFromPrompt, after a test may have set
     * device state such as the SIM country.
     */
    private var signedIn: SignedInServer? = null
    private val controllers = mutableListOf<ActivityController<ContainerActivity>>()

    @After
    fun close() {
        // Each activity is paused, stopped and destroyed before the server goes away.
        controllers.forEach { it.pause().stop().destroy() }
        signedIn?.close()
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(ContainerActivity::class.java, intent).also { controllers += it }.setup().get()

    /** The upgrade screen as the upgrade prompt of a screen opens it. */
    private fun openFromPrompt(plans: List<String> = emptyList()): ContainerActivity {
        signedIn = SignedInServer(plans)
        val asking = open(Intent(app, ContainerActivity::class.java))
        asking.showUpgradePrompt("PDF import")
        // The intent the prompt started is the upgrade screen itself; it is built as a second real
        // activity.
        return open(shadowOf(asking).nextStartedActivity)
    }

    private fun subscribe(activity: ContainerActivity) = activity.findViewById<android.view.View>(R.id.bSubscribe).performClick()

    @Test
    fun theUpgradePromptSellsThePlanByCardAndOnlyAServerValidatedPaymentUnlocksPro() {
        val activity = openFromPrompt()
        idleUntil { activity.findViewById<TextView>(R.id.tvPrice).text.isNotEmpty() }
        assertEquals("9.99 USD", activity.findViewById<TextView>(R.id.tvPrice).text.toString())

        subscribe(activity)
        // Without approveNext the sheet closes with no payment. After that, neither PDF unlocking
        // nor finishing may have happened.
        idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == false }
        assertFalse("the sheet took no card", canUnlockPdf() || activity.isFinishing)

        PaymentSheet.approveNext()
        subscribe(activity)
        idleUntil { activity.isFinishing }
        assertTrue(canUnlockPdf())
    }

    @Test
    fun aUserInGermanySeesTheEuroPriceAndPaysIt() {
        // Set before the screen opens, so the price is chosen by the SIM's country: "de" gives
        // 9.49 EUR instead of 9.99 USD.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("de")
        val activity = openFromPrompt()
        idleUntil { activity.findViewById<TextView>(R.id.tvPrice).text.isNotEmpty() }
        assertEquals("9.49 EUR", activity.findViewById<TextView>(R.id.tvPrice).text.toString())

        PaymentSheet.approveNext()
        subscribe(activity)
        idleUntil { activity.isFinishing }
        assertTrue(canUnlockPdf())
    }

    @Test
    fun aSubscriberOfThePlanIsUnlockedWithoutPayingAgain() {
        // The user's company already holds the monthly plan, so subscribing finishes the screen
        // with no approveNext and no sheet.
        val activity = openFromPrompt(listOf(AppConfig.monthlySku))
        subscribe(activity)
        idleUntil { activity.isFinishing }
        assertTrue(canUnlockPdf())
    }
}
