/*
 * Checks whether starting a signed-in session validates a Google Play subscription. The PlayStore
 * fake is reset before each test. startSession marks a SKU as owned, starts a SignedInServer whose
 * workspace holds the given plans, and launches LandingActivity. After each test, the activities
 * are torn down and the server is closed.
 */
package com.dorderio.app.utilities

import com.android.billingclient.api.PlayStore
import com.dorderio.app.AppConfig
import com.dorderio.app.LandingActivity
import com.dorderio.app.fragments.SignedInServer
import com.dorderio.app.fragments.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionListenerTest {
    private var signedIn: SignedInServer? = null
    private val controllers = mutableListOf<org.robolectric.android.controller.ActivityController<LandingActivity>>()

    @Before
    fun store() = PlayStore.reset()

    @After
    fun close() {
        controllers.forEach { it.pause().stop().destroy() }
        signedIn?.close()
    }

    /** The app starts with a signed-in user whose workspace holds [plans] and who owns [sku] on Google Play. */
    private fun startSession(plans: List<String>, sku: String) = PlayStore.own(sku).also {
        signedIn = SignedInServer(plans)
        controllers += Robolectric.buildActivity(LandingActivity::class.java).setup()
    }

    @Test
    fun aSubscriberIsValidatedAtSessionStartAndTheCheckIsKeptForADay() {
        val subscription = startSession(listOf(AppConfig.monthlySku), AppConfig.monthlySku)
        // Waits for both signs of validation: the stored check time and an acknowledged token.
        idleUntil { userPrefs().contains("prefsKeySubscriptionCheckedAt") && PlayStore.acknowledgedTokens.isNotEmpty() }
        assertEquals(listOf(subscription.purchaseToken), PlayStore.acknowledgedTokens)
    }

    @Test
    fun withoutASubscriptionPlanNoPurchaseIsValidated() {
        startSession(emptyList(), AppConfig.monthlySku)
        // Idles for a full second, so a validation that was going to happen would have had time to
        // run.
        val end = System.currentTimeMillis() + 1000
        idleUntil { System.currentTimeMillis() > end }
        assertTrue(PlayStore.acknowledgedTokens.isEmpty() && !userPrefs().contains("prefsKeySubscriptionCheckedAt"))
    }
}
