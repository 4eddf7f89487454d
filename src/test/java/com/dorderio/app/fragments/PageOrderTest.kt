/*
 * Tests that opening the page order screen for a design reports what it loaded on the event bus.
 * listener records every BusEvent delivered to onEventMainThread. open registers the listener and
 * creates a design on the server. It then passes the design, restrictions and template ids to
 * Screen.PAGE_ORDER and waits for cmdRestrictionsLoaded. stop unregisters the listener so it does
 * not collect events across tests.
 */
package com.dorderio.app.fragments

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.editor.PageOrder
import com.dorderio.app.model.BusEvent
import com.dorderio.app.utilities.registerEvents
import com.dorderio.app.utilities.unregisterEvents
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.defaultPrefs
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PageOrderTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    private val session = SignedInServer()
    private val events = mutableListOf<BusEvent>()
    private var updatedAt = 0L
    private val listener = object {
        // The event bus calls this method by name, hence the suppression.
        @Suppress("unused")
        fun onEventMainThread(event: BusEvent) {
            events += event
        }
    }

    @After
    fun stop() {
        unregisterEvents(listener)
        session.close()
    }

    private fun open(template: String?): PageOrder {
        registerEvents(listener)
        val design = session.call("brand/companies/7/designs", com.dorderio.app.network.MethodType.POST, JSONObject().put("title", "Flyer")).data as JSONObject
        // Kept to check that the restrictions event is tagged with the design's updated_at.
        updatedAt = design.getLong("updated_at")
        // The restrictions allow 2 pages, and T1 is the restricted template id that should be
        // echoed back.
        val intent = Intent(app, ContainerActivity::class.java).putExtra("screen", Screen.PAGE_ORDER)
            .putExtra("argProject", design.toString()).putExtra("argRestrictions", "{\"pages\":2}")
            .putExtra("argTemplate", template).putExtra("argRestrictedTemplate", "T1")
        val pageOrder = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get().contentFragment() as PageOrder
        idleUntil { events.any { it.command == "cmdRestrictionsLoaded" } }
        return pageOrder
    }

    @Test
    fun refreshTellsTheEditorWhatItLoaded() {
        // A stored config is present in this test, while the other test runs without one.
        defaultPrefs().edit().putString(AppConfig.prefsConfig, "{}").commit()
        val pageOrder = open("T0")

        val restrictions = events.first { it.command == "cmdRestrictionsLoaded" }
        assertEquals(updatedAt, restrictions.tag)
        assertEquals(2, (restrictions.data as JSONObject).getInt("pages"))
        idleUntil { events.any { it.command == "cmdRestrictedTemplateLoaded" } }
        assertEquals("T1", events.first { it.command == "cmdRestrictedTemplateLoaded" }.text)
        assertTrue(pageOrder.errors.isEmpty())
    }

    @Test
    fun withoutTemplateNothingIsPostedForTheTemplateAndWithoutConfigTheServersIsLoadedAndKept() {
        // With no stored config, the server's config is expected to be fetched and to become the
        // root JSON exactly.
        session.server.config.put("editor", JSONObject().put("v2", true))
        open(null)

        assertEquals("""{"editor":{"v2":true}}""", Dorderio.getRootJson().toString())
        assertTrue(events.none { it.command == "cmdRestrictedTemplateLoaded" })
    }
}
