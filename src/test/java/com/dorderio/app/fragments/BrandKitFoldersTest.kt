/*
 * Runs the brand-kit folder screen inside ContainerActivity against a signed-in test session. Each
 * test creates folders or assets through the API, then checks what the list shows, how it moves
 * into and out of folders, what it serves from cache, and which bus events it reacts to. open
 * builds the screen for one asset type and one context and waits until its header row exists and
 * refreshing has stopped. Rows after the header are folders, so adapter position 1 is the first
 * folder. The teardown clears every context's cached folders before closing the session.
 */
package com.dorderio.app.fragments

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.fragments.library.BrandKitElementsWithPlaceholders
import com.dorderio.app.fragments.library.BrandKitFolders
import com.dorderio.app.model.Asset
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.cachedFolders
import com.dorderio.app.network.MethodType
import com.dorderio.core.activity.ContainerActivity
import com.fluer.app.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BrandKitFoldersTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    private val session = SignedInServer()
    /**
     * The same path both creates company folders and lists all of them, whatever their type.
     */
    private val companyFolders = "brand/companies/7/assets/folders"

    @After
    fun stop() {
        // Each cache hangs off an enum constant, which lives for the whole process, so it is
        // cleared here to keep one test's folders out of the next.
        BrandKitContext.values().forEach { it.cachedFolders.clear() }
        session.close()
    }

    /**
     * Creates a folder at the root, folder id 0, and returns the server's data for it, including
     * its id.
     */
    private fun folder(name: String, type: String) =
        session.call(companyFolders, MethodType.POST, JSONObject().put("name", name).put("type", type).put("folder_id", 0)).data as JSONObject

    /**
     * The screen, asset type and context are passed as extras, with type and context given as
     * ordinals.
     */
    private fun open(type: BrandKitAssetType, context: BrandKitContext = BrandKitContext.COMPANY_ASSETS): BrandKitFolders {
        val intent = Intent(app, ContainerActivity::class.java).putExtra("screen", Screen.BRAND_KIT_FOLDERS)
            .putExtra("argIndex", type.ordinal).putExtra("argBrandKitContext", context.ordinal)
        val folders = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get().contentFragment() as BrandKitFolders
        idleUntil { folders.recyclerView.findViewHolderForAdapterPosition(0) != null && !folders.isRefreshing() }
        return folders
    }

    /**
     * Adapter position 0 is the header holding the add, back and name views.
     */
    private fun header(folders: BrandKitFolders) = folders.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView

    @Test
    fun listsTheFoldersOfItsTypeAndAddsANamedOne() {
        folder("Summer", "image")
        folder("Logos", "logo")
        val folders = open(BrandKitAssetType.IMAGE)
        idleUntil { folders.items.isNotEmpty() }
        assertEquals(listOf("Summer"), folders.items.map { it.name })

        header(folders).findViewById<View>(R.id.bAddFolder).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val field = dialog.window!!.decorView.firstEditText()!!
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(app.getString(R.string.add_name), field.error)
        assertTrue(dialog.isShowing)

        field.setText("Autumn")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(dialog.isShowing)
        idleUntil { folders.items.size == 2 }
        assertEquals("Autumn", folders.items[0].name)
        val saved = session.call(companyFolders, MethodType.GET).data as JSONArray
        assertEquals(listOf("Summer", "Logos", "Autumn"), (0 until saved.length()).map { saved.getJSONObject(it).getString("name") })
        assertEquals("image", saved.getJSONObject(2).getString("type"))
    }

    @Test
    fun tappingAFolderOpensItAndBackReturnsToTheRoot() {
        val summer = folder("Summer", "image")
        val folders = open(BrandKitAssetType.IMAGE)
        idleUntil { folders.recyclerView.findViewHolderForAdapterPosition(1) != null }

        folders.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { folders.currentFolderId() == summer.getLong("id") }
        idleUntil { header(folders).findViewById<View>(R.id.bBack).visibility == View.VISIBLE }
        assertEquals("Summer", header(folders).findViewById<TextView>(R.id.tvName).text.toString())
        assertTrue(folders.items.isEmpty())

        header(folders).findViewById<View>(R.id.bBack).performClick()
        idleUntil { folders.items.size == 1 }
        assertEquals(0L, folders.currentFolderId())
    }

    @Test
    fun eventsOfAnotherContextOrTypeAreIgnored() {
        val summer = folder("Summer", "image")
        val folders = open(BrandKitAssetType.IMAGE)
        BusEvent("cmdShowBrandKitFolders", "Summer", BrandKitContext.USER_ASSETS.ordinal, null, BrandKitAssetType.IMAGE, id = summer.getLong("id")).post()
        BusEvent("cmdShowBrandKitFolders", "Summer", BrandKitContext.COMPANY_ASSETS.ordinal, null, BrandKitAssetType.LOGO, id = summer.getLong("id")).post()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(0L, folders.currentFolderId())

        BusEvent("cmdRefreshBrandKitFolders", null, BrandKitContext.COMPANY_ASSETS.ordinal, null, BrandKitAssetType.IMAGE).post()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(folders.needsRefresh())
        folders.reload()
        idleUntil { !folders.needsRefresh() }
    }

    @Test
    fun eachContextKeepsItsOwnFoldersAndServesThemFromCache() {
        folder("Summer", "image")
        val company = open(BrandKitAssetType.IMAGE)
        idleUntil { company.items.size == 1 }
        val personal = open(BrandKitAssetType.IMAGE, BrandKitContext.USER_ASSETS)
        assertTrue(personal.items.isEmpty())

        folder("Winter", "image")
        val again = open(BrandKitAssetType.IMAGE)
        assertEquals(listOf("Summer"), again.items.map { it.name })
    }

    @Test
    fun eachTypeListsOnlyItsOwnFoldersAlsoWhenServedFromCache() {
        folder("Main logos", "logo")
        folder("Headlines", "text")
        for ((type, names) in listOf(BrandKitAssetType.LOGO to listOf("Main logos"), BrandKitAssetType.TEXT to listOf("Headlines"))) {
            val folders = open(type)
            idleUntil { folders.items.isNotEmpty() }
            assertEquals(names, folders.items.map { it.name })
        }
    }

    @Test
    fun aCompanyLogoListIsReadOnlyWithoutAdminRights() {
        folder("Logos", "logo")
        val folders = open(BrandKitAssetType.LOGO)
        assertFalse(folders.canEdit)
        assertEquals(View.INVISIBLE, header(folders).findViewById<View>(R.id.bAddElement).visibility)
        assertEquals(View.GONE, header(folders).findViewById<View>(R.id.bAddFolder).visibility)
    }

    @Test
    fun anAssetEventReloadsThePlaceholdersMatchingTheKeyword() {
        session.call("brand/companies/7/assets/images", MethodType.POST, JSONObject().put("name", "Blue logo").put("placeholder", "logo"))
        session.call("brand/companies/7/assets/images", MethodType.POST, JSONObject().put("name", "Red logo").put("placeholder", "logo"))
        val activity = Robolectric.buildActivity(ContainerActivity::class.java, Intent(app, ContainerActivity::class.java)).setup().get()
        val list = BrandKitElementsWithPlaceholders<Asset>().apply { keyword = " blue " }
        activity.supportFragmentManager.beginTransaction().add(list, "placeholders").commitNow()

        BusEvent("cmdAssetUpdated", Asset("1", null, JSONObject().put("type", "image").put("placeholder", "logo"))).post()
        idleUntil { list.placeholders["logo"] != null }
        assertEquals(listOf("Blue logo"), list.placeholders["logo"]!!.map { it.jo.getString("name") })
    }
}

/**
 * Depth-first search that returns the first EditText met in child order, or null when the tree has
 * none.
 */
private fun View.firstEditText(): EditText? =
    this as? EditText ?: (this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).firstEditText() } }
