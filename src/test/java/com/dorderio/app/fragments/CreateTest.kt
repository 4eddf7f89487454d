package com.dorderio.app.fragments

import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.activity.main.FormatOrderActivity
import com.dorderio.app.fragments.create.Create
import com.dorderio.app.network.MethodType
import com.dorderio.app.utilities.loadCustomFormats
import com.dorderio.core.activity.ContainerActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateTest {
    private val session = SignedInServer()
    private var controller: ActivityController<ContainerActivity>? = null

    @After
    fun stop() {
        controller?.close()
        shadowOf(Looper.getMainLooper()).idle()
        session.close()
    }

    /** Opens the create screen once the company's campaigns [names] are on the server and their pages came. */
    private fun open(vararg names: String): Create {
        for (name in names)
            session.call("brand/companies/7/campaigns", MethodType.POST, JSONObject().put("key", name.uppercase()).put("name", name)
                .put("formats", JSONArray().put(JSONObject().put("id", 1).put("key", "IG").put("name", "Instagram").put("width", 1080).put("height", 1080))))
        val intent = Intent(ApplicationProvider.getApplicationContext<Dorderio>(), ContainerActivity::class.java).putExtra("screen", Screen.CREATE)
        val create = Robolectric.buildActivity(ContainerActivity::class.java, intent).also { controller = it }.setup().get().contentFragment() as Create
        idleUntil { create.titles.size == names.size + 2 }
        return create
    }

    @Test
    fun campaignsFetchedOnViewBecomePagesBeforeTheItems() {
        assertEquals(listOf("Social", "Add own format", "Format order"), open("Social").titles)
    }

    @Test
    fun addOwnFormatListsTheServersPrintSizesAndKeepsThePickedOne() {
        val create = open("Social")
        create.tabLayout!!.getTabAt(1)!!.select()
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter?.count == 2 }
        val sizes = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals("210x297mm", sizes.adapter.getItem(0))

        sizes.performItemClick(null, 0, 0)
        assertEquals(listOf("210x297mm"), loadCustomFormats().map { "${it.width}x${it.height}${it.unit}" })
    }

    @Test
    fun addOwnFormatOfflineShowsTheNetworkError() {
        val create = open("Social")
        session.close()
        create.tabLayout!!.getTabAt(1)!!.select()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Please check your connection" }
    }

    @Test
    fun formatOrderPutsTheTappedCampaignFirst() {
        val create = open("Social", "Print")
        create.tabLayout!!.getTabAt(3)!!.select()
        idleUntil { shadowOf(create.requireActivity()).peekNextStartedActivityForResult() != null }
        val started = shadowOf(create.requireActivity()).nextStartedActivityForResult
        assertEquals(FormatOrderActivity::class.java.name, started.intent.component!!.className)

        val order = Robolectric.buildActivity(FormatOrderActivity::class.java, started.intent).setup()
        (order.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView).performItemClick(null, 1, 1)
        shadowOf(create.requireActivity()).receiveResult(started.intent, shadowOf(order.get()).resultCode, null)
        order.close()
        assertEquals(listOf("Print", "Social", "Add own format", "Format order"), create.titles)
    }
}
