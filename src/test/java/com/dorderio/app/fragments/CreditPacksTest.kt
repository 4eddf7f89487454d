/*
 * Exercises the credit packs screen against an AppServer and the PlayStore billing object. Before
 * each test, a user is registered directly through ApiImpl, its token and hash are saved to
 * userPrefs, and three packs are listed with PlayStore. Each test then opens Screen.CREDIT_PACKS
 * and drives purchases. It checks the consumed purchase tokens, the balance fetched from the
 * server and the CreditRewardActivity intent. waitFor pumps the main looper while polling, since
 * purchase and network results are not ready at once.
 */
package com.dorderio.app.fragments

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.PlayStore
import com.dorderio.app.network.useServer
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.CreditRewardActivity
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.jsonObjectBody
import com.dorderio.app.network.execute
import com.dorderio.app.network.model.NetworkResponse
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.server.AppServer
import com.fluer.app.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CreditPacksTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    private val server = AppServer()

    @Before
    fun signInAndListPacks() {
        // Registers this server with the app before any request is made.
        useServer(server)
        val user = runBlocking {
            // doNotAppendCredentials is set because no token exists yet. The response data holds
            // the new user's token and hash.
            ApiImpl(app).execute(server.baseUrl, "business/users", MethodType.POST,
                jsonObjectBody(JSONObject().put("email", "ann@example.com").put("password", "pw")),
                doNotAppendCredentials = true, parseErrorResponse = false, ignore403 = false)
        }.data as JSONObject
        val data = user.getJSONObject("data")
        userPrefs().edit().putString("user_token", data.getString("user_token")).putString("user_hash", data.getString("user_hash")).commit()
        // PlayStore is shared across tests, so reset clears listings and purchases left by an
        // earlier test.
        PlayStore.reset()
        PlayStore.list("credits.1.1", "$4.99", 4_990_000, "5 Credits")
        PlayStore.list("credits.2.1", "$7.99", 7_990_000, "10 Credits")
        PlayStore.list("credits.3.1", "$19.99", 19_990_000, "30 Credits")
    }

    @After
    fun stop() = server.close()

    private fun waitFor(condition: () -> Boolean) {
        // If the condition already holds, the deadline is now and the loop is skipped. Otherwise
        // it polls every 20 ms for up to 3000 ms, so waitFor { false } simply lets three seconds
        // of pending work run.
        val end = System.currentTimeMillis() + if (condition()) 0 else 3000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // A final idle runs callbacks posted by the last step, even when the condition was already
        // met.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The balance is fetched from the repository. The cast throws if the request did not succeed.
     */
    private fun balance() = (runBlocking { Dorderio.repository.fetchCredit(true) } as NetworkResponse.Success).data

    private fun openCreditPacks() = Robolectric.buildActivity(ContainerActivity::class.java,
        Intent(app, ContainerActivity::class.java).putExtra(ContainerActivity.EXTRA_SCREEN, Screen.CREDIT_PACKS)).setup().get()

    @Test
    fun secondTapOnAPackBuysItOnGooglePlayAndRewardsTheCreditsTheServerAdded() {
        val activity = openCreditPacks()
        waitFor { activity.findViewById<TextView>(R.id.tvProduct2Price).text.isNotEmpty() }
        assertEquals("$7.99", activity.findViewById<TextView>(R.id.tvProduct2Price).text.toString())
        assertEquals("10", activity.findViewById<TextView>(R.id.tvProduct2Credit).text.toString())

        PlayStore.approveNextPurchase("credits.3.1")
        val pack = activity.findViewById<android.view.View>(R.id.bProduct3)
        pack.performClick()
        waitFor { false }
        // The first tap only selects the pack, and nothing is owned yet.
        assertTrue("the first tap only selects", pack.isSelected && PlayStore.owned.isEmpty())
        pack.performClick()
        // The second tap buys the pack. The test waits until its purchase token is consumed.
        waitFor { PlayStore.consumedTokens.isNotEmpty() }

        assertEquals(1, PlayStore.consumedTokens.size)
        // 30, matching credits.3.1, which is listed as 30 Credits.
        assertEquals(30, balance())
        val reward = shadowOf(activity).nextStartedActivity
        assertEquals(CreditRewardActivity::class.java.name, reward.component?.className)
        assertEquals(30, reward.getIntExtra("item", 0))
    }

    @Test
    fun aCancelledPurchaseAddsNothingAndConsumesNothing() {
        val activity = openCreditPacks()
        waitFor { activity.findViewById<TextView>(R.id.tvProduct1Price).text.isNotEmpty() }
        // Both taps happen without approveNextPurchase, so the purchase is never approved.
        repeat(2) {
            activity.findViewById<android.view.View>(R.id.bProduct1).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        waitFor { false }

        assertTrue(PlayStore.owned.isEmpty() && PlayStore.consumedTokens.isEmpty())
        assertEquals(0, balance())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun anUnconsumedPurchaseFromAnEarlierSessionIsValidatedAndConsumedOnce() {
        // A purchase owned before the screen opens should be validated and consumed when the
        // screen starts, with no tap at all.
        val earlier = PlayStore.own("credits.3.1")
        val activity = openCreditPacks()
        waitFor { PlayStore.consumedTokens.isNotEmpty() }

        assertEquals(listOf(earlier.purchaseToken), PlayStore.consumedTokens)
        assertEquals(30, balance())
        assertEquals(30, shadowOf(activity).nextStartedActivity.getIntExtra("item", 0))
    }
}
