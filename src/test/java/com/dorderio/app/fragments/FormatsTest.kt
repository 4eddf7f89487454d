/*
 * Tests the Formats screen of one campaign: its tabs, locked formats and automation events. open
 * starts a SignedInServer with the given plans and posts the campaign for company 7. It then opens
 * Screen.FORMATS for that campaign's key and waits until a format is selected and titles are
 * filled. The session and the activity controller are kept in fields, so stop can close the
 * screen, drain the main looper and end the session in that order.
 */
package com.dorderio.app.fragments

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.TemplateAutomationActivity
import com.dorderio.app.fragments.create.Formats
import com.dorderio.app.model.AutomationProgress
import com.dorderio.app.model.BusEvent
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ContainerActivity
import com.fluer.app.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class FormatsTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    /**
     * Nullable because each test builds its own session, with its plans, inside open.
     */
    private var session: SignedInServer? = null
    private var controller: ActivityController<ContainerActivity>? = null

    /** The screen is closed (leaving the event bus, ending its work) before the next test. */
    @After
    fun stop() {
        controller?.close()
        shadowOf(Looper.getMainLooper()).idle()
        session?.close()
    }

    private fun format(id: Int, key: String, name: String) =
        JSONObject().put("id", id).put("key", key).put("name", name).put("unit", "px").put("width", 1080).put("height", 1080)

    private fun open(plans: List<String>, campaign: JSONObject): Formats {
        val s = SignedInServer(plans).also { session = it }
        s.call("brand/companies/7/campaigns", MethodType.POST, campaign)
        val intent = Intent(app, ContainerActivity::class.java).putExtra("screen", Screen.FORMATS)
            .putExtra("key", campaign.getString("key")).putExtra("argShowTitle", true)
        val activity = Robolectric.buildActivity(ContainerActivity::class.java, intent).also { controller = it }.setup().get()
        val formats = activity.contentFragment() as Formats
        // selectedFormat and titles are filled after loading, and waiting for both keeps tests
        // from reading an empty screen.
        idleUntil { formats.selectedFormat != null && formats.titles.isNotEmpty() }
        return formats
    }

    /**
     * An automatable campaign with two formats, IG and FB.
     */
    private val social = JSONObject().put("key", "SOCIAL").put("name", "Social").put("can_automate", true)
        .put("formats", JSONArray().put(format(1, "IG", "Instagram")).put(format(2, "FB", "Facebook")))

    @Test
    fun campaignFormatsBecomeTabsAfterTheAllTabAndTheLastTabIsRemembered() {
        val formats = open(listOf("all_formats"), social)

        // The All tab comes before the campaign's formats.
        assertEquals(listOf("All", "Instagram", "Facebook"), formats.titles)
        idleUntil { formats.tabLayout?.getTabAt(1)?.customView != null }
        assertEquals("Instagram", formats.tabLayout!!.getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.tvName).text)

        // Selecting page 2 (Facebook) should store its key, FB, as the last tab in userPrefs.
        formats.selectPage(2)
        idleUntil { formats.pageIndex == 2 }
        assertEquals("FB", userPrefs().getString("prefsKeyLastTabFor_FORMATSfalse", null))
    }

    @Test
    fun lockedFormatsShowAsBlankTabsThatOpenTheUpgrade() {
        val locked = JSONObject().put("key", "PRINT").put("name", "Print")
            .put("disabled_formats", JSONArray().put(format(3, "A4", "A4")).put(format(4, "A5", "A5")))
        // No plans are given, so the campaign's formats stay locked.
        val formats = open(emptyList(), locked)

        assertEquals(listOf(Screen.TEMPLATES, Screen.BLANK, Screen.BLANK), formats.pages)
        // Tapping a blank tab starts the upgrade screen with a reason.
        formats.tabLayout!!.getTabAt(1)!!.select()
        val upgrade = shadowOf(formats.requireActivity()).nextStartedActivity
        assertEquals(Screen.UPGRADE, upgrade.getSerializableExtra(ContainerActivity.EXTRA_SCREEN))
        assertEquals("Pick locked format", upgrade.getStringExtra("argReason"))
    }

    @Test
    fun automationEventsShowProgressAndStartTheAutomation() {
        val formats = open(listOf("all_formats", "automation"), social)
        val campaign = formats.selectedFormat!!
        // Marks the campaign as automating before the progress event is posted.
        campaign.isAutomating = true

        // The number 40 should become the toolbar title Creating… 40%.
        BusEvent("cmdAutomationProgress", number = 40, data = AutomationProgress(7, campaign.id)).post()
        idleUntil { formats.toolbarActivity?.toolbarTitle == "Creating… 40%" }

        // A start event for key SOCIAL should open TemplateAutomationActivity.
        BusEvent("cmdStartTemplateAutomationActivity", "SOCIAL", flag = true).post()
        idleUntil { shadowOf(formats.requireActivity()).peekNextStartedActivity() != null }
        assertEquals(TemplateAutomationActivity::class.java.name, shadowOf(formats.requireActivity()).nextStartedActivity.component!!.className)
    }
}
