/*
 * Tests the create screen, whose tab pages are the user's campaigns followed by two fixed items,
 * Add own format and Format order. open posts campaigns to the signed-in test server for a
 * company, then opens Screen.CREATE in a ContainerActivity. It waits until titles holds every
 * campaign plus those two entries. The controller is kept so stop can close the activity and drain
 * the main looper before the session ends. Tests drive tabs, dialogs and list clicks, then check
 * server data, stored custom formats and the intents started.
 */
package com.dorderio.app.fragments

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.FormatOrderActivity
import com.dorderio.app.fragments.create.Create
import com.dorderio.app.fragments.create.Formats
import com.dorderio.app.fragments.create.Templates
import com.dorderio.app.model.Size
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.loadCustomFormats
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.util.toJson
import com.fluer.app.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateTest {
    private val session = SignedInServer()
    /**
     * Held so stop can destroy the activity. It stays null if a test fails before open builds it.
     */
    private var controller: ActivityController<ContainerActivity>? = null

    @After
    fun stop() {
        // The activity is closed and the main looper idled first, so queued work runs out before
        // the server session goes away.
        controller?.close()
        shadowOf(Looper.getMainLooper()).idle()
        session.close()
    }

    /**
     * Every format is 1080 by 1080. The sample-template test relies on this for the preview size
     * it expects.
     */
    private fun format(id: Int, key: String, name: String) = JSONObject().put("id", id).put("key", key).put("name", name).put("width", 1080).put("height", 1080)

    /** Opens the create screen once the [company]'s campaigns [names] (with [formats]) are on the server and their pages came. */
    private fun open(vararg names: String, company: String = "7", formats: Pair<String, JSONArray> = "formats" to JSONArray().put(format(1, "IG", "Instagram"))): Create {
        // Each name becomes a campaign keyed by the name in upper case, so Social becomes SOCIAL.
        // formats.first decides whether the list is sent under formats or disabled_formats.
        for (name in names)
            session.call("brand/companies/$company/campaigns", MethodType.POST, JSONObject().put("key", name.uppercase()).put("name", name)
                .put(formats.first, formats.second))
        val intent = Intent(ApplicationProvider.getApplicationContext<Dorderio>(), ContainerActivity::class.java).putExtra("screen", Screen.CREATE)
        val create = Robolectric.buildActivity(ContainerActivity::class.java, intent).also { controller = it }.setup().get().contentFragment() as Create
        // names.size + 2 is one page per campaign plus Add own format and Format order. With one
        // name, open waits for three titles.
        idleUntil { create.titles.size == names.size + 2 }
        return create
    }

    @Test
    fun campaignsFetchedOnViewBecomePagesBeforeTheItems() {
        // Campaign pages come first and the two fixed items last.
        assertEquals(listOf("Social", "Add own format", "Format order"), open("Social").titles)
    }

    @Test
    fun addOwnFormatListsTheServersPrintSizesAndKeepsThePickedOne() {
        val create = open("Social")
        // With one campaign, tab 1 is Add own format. Selecting it brings the server's print sizes
        // into a list dialog.
        create.tabLayout!!.getTabAt(1)!!.select()
        // The dialog is waited for until it holds two entries.
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter?.count == 2 }
        val sizes = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals("210x297mm", sizes.adapter.getItem(0))

        // Picking a size keeps it, so loadCustomFormats then holds exactly that size, written as
        // width x height plus unit.
        sizes.performItemClick(null, 0, 0)
        assertEquals(listOf("210x297mm"), loadCustomFormats().map { "${it.width}x${it.height}${it.unit}" })
    }

    @Test
    fun addOwnFormatOfflineShowsTheNetworkError() {
        val create = open("Social")
        // The session is closed before the tap, so the size request fails and the connection toast
        // appears.
        session.close()
        create.tabLayout!!.getTabAt(1)!!.select()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Please check your connection" }
    }

    @Test
    fun formatOrderPutsTheTappedCampaignFirst() {
        val create = open("Social", "Print")
        // With two campaigns, tabs 0 and 1 are campaigns, 2 is Add own format and 3 is Format
        // order. Tab 3 starts FormatOrderActivity for a result.
        create.tabLayout!!.getTabAt(3)!!.select()
        idleUntil { shadowOf(create.requireActivity()).peekNextStartedActivityForResult() != null }
        val started = shadowOf(create.requireActivity()).nextStartedActivityForResult
        assertEquals(FormatOrderActivity::class.java.name, started.intent.component!!.className)

        // The order screen is built from the captured intent. Tapping row 1 (Print) and handing
        // the result code back to the create activity should reorder the pages.
        val order = Robolectric.buildActivity(FormatOrderActivity::class.java, started.intent).setup()
        (order.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView).performItemClick(null, 1, 1)
        shadowOf(create.requireActivity()).receiveResult(started.intent, shadowOf(order.get()).resultCode, null)
        order.close()
        // Print moved ahead of Social, and the fixed items stay last.
        assertEquals(listOf("Print", "Social", "Add own format", "Format order"), create.titles)
    }

    /** The first page of the create screen's first campaign, once it has come. */
    private fun firstTemplates(create: Create): Templates {
        // The nested Formats and its first Templates page load later, so nullable casts are used
        // until the page has a view.
        idleUntil { ((create.fragments[0] as? Formats)?.fragments?.get(0) as? Templates)?.view != null }
        return (create.fragments[0] as Formats).fragments[0] as Templates
    }

    @Test
    fun aPickedSampleTemplateBecomesADesignOnTheServerOpenedInTheEditor() {
        // The format carries one sample template, so the Templates list starts with it.
        val create = open("Social", formats = "formats" to JSONArray().put(format(1, "IG", "Instagram").put("sample_templates", JSONArray().put("Summer sale"))))
        val list = firstTemplates(create).requireView().findViewById<ListView>(R.id.lvTemplates)
        assertEquals("Summer sale", list.adapter.getItem(0))

        list.performItemClick(null, 0, 0)
        idleUntil { shadowOf(create.requireActivity()).peekNextStartedActivity() != null }
        val editor = shadowOf(create.requireActivity()).nextStartedActivity
        // The design is read back from the server so its id can be compared with the one handed to
        // the editor.
        val design = (session.call("brand/companies/7/designs", MethodType.GET).data as JSONArray).getJSONObject(0)
        assertEquals("Summer sale", design.getString("template_id"))
        assertEquals(DesignEditorActivity::class.java.name, editor.component!!.className)
        assertEquals(design.get("id").toString(), editor.getStringExtra("argProjectId"))
        // The blank preview size comes from the format's 1080 by 1080, serialised with toJson.
        assertEquals(Size(1080f, 1080f).toJson(), editor.getStringExtra("argPreviewBlankSize"))
    }

    @Test
    fun aDesignTheServerDoesNotMakeIsReportedAndOpensNothing() {
        val create = open("Social")
        val page = firstTemplates(create)
        // The session is closed only after the page has loaded, so just the design creation fails.
        // The test expects an error dialog and no started activity.
        session.close()
        page.requireView().findViewById<TextView>(R.id.tvName).performClick()
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        assertNull(shadowOf(create.requireActivity()).nextStartedActivity)
    }

    @Test
    fun aCampaignOfLockedFormatsShowsItsLockedTabs() {
        // Two disabled formats give a Templates page followed by one BLANK page for each locked
        // format.
        val create = open("Gala night", formats = "disabled_formats" to JSONArray().put(format(3, "A4", "A4")).put(format(4, "A5", "A5")))
        idleUntil { (create.fragments[0] as? Formats)?.pages?.isNotEmpty() == true }
        assertEquals(listOf(Screen.TEMPLATES, Screen.BLANK, Screen.BLANK), (create.fragments[0] as Formats).pages)
    }

    @Test
    fun aUserWithoutAWorkspaceGetsTheirCampaignsAndOwnFormatsAndMakesADesignOfOne() {
        // Stores a user that has only an id. With company set to empty below, campaigns are posted
        // to brand/companies//campaigns.
        userPrefs().edit().putString("prefsKeyUser", JSONObject().put("id", 1).toString()).commit()
        // Without a workspace, only print formats are offered.
        val create = open("Social", company = "", formats = "formats" to JSONArray().put(format(1, "A4", "A4").put("type", "print")).put(format(2, "A5", "A5").put("type", "print")))
        // Tab 1 and then tab 2 are tapped, picking sizes 0 and 1 from the two-entry dialog. After
        // the first pick, a Custom page appears at index 1 and pushes Add own format to tab 2, so
        // the second pick uses tab 2.
        for ((tab, size) in listOf(1 to 0, 2 to 1)) {
            create.tabLayout!!.getTabAt(tab)!!.select()
            idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter?.count == 2 }
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, size, size.toLong())
            if (tab == 1) idleUntil { create.titles == listOf("Social", "Custom", "Add own format", "Format order") }
        }
        // Custom lists both picked sizes in the order they were picked.
        idleUntil { (create.fragments[1] as? Formats)?.titles == listOf("210x297mm", "148x210mm") }
        // The Custom tab opens with both sizes.
        create.tabLayout!!.getTabAt(1)!!.select()
        // Index 1 is Custom, and its tab layout must already hold both sizes.
        idleUntil { create.pageIndex == 1 && (create.fragments[1] as Formats).tabLayout?.tabCount == 2 }
        // Its neighbour, asked for its last tab while it had no view, shows that tab once it has one.
        val social = create.fragments[0] as Formats
        idleUntil { social.pageIndex == social.titles.lastIndex }
        // A tap on the first own size makes a design of it, which opens in the editor.
        val custom = create.fragments[1] as Formats
        idleUntil { (custom.fragments[0] as? Templates)?.view != null }
        (custom.fragments[0] as Templates).requireView().findViewById<TextView>(R.id.tvName).performClick()
        idleUntil { shadowOf(create.requireActivity()).peekNextStartedActivity() != null }
        assertEquals(DesignEditorActivity::class.java.name, shadowOf(create.requireActivity()).nextStartedActivity.component!!.className)
        // The empty company id gives a path with a double slash. Exactly one design was made
        // there.
        assertEquals(1, (session.call("brand/companies//designs", MethodType.GET).data as JSONArray).length())
    }
}
