/*
 * Tests the placeholder colours setup step against a signed-in server. Each placeholder appears as
 * a Button in llPlaceholders whose text is its key followed by its colour. Picking a colour for a
 * row writes a colour asset for company 7. The first test goes through the color picker screen and
 * hands its result back. pick instead calls onActivityResult directly for the primary placeholder.
 */
package com.dorderio.app.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.widget.Button
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.tour.SetupPlaceholdersColors
import com.dorderio.app.network.MethodType
import com.dorderio.core.activity.ContainerActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import com.fluer.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SetupPlaceholdersColorsTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    private val session = SignedInServer()

    @After
    fun stop() = session.close()

    private fun colors() = session.call("brand/companies/7/assets/colors", MethodType.GET).data as JSONArray

    /**
     * onActivityResult is deprecated in the fragment API, hence the suppression.
     */
    @Suppress("DEPRECATION")
    private fun pick(color: Int): SetupPlaceholdersColors {
        val intent = Intent(app, ContainerActivity::class.java).putExtra("screen", Screen.SETUP_PLACEHOLDERS_COLORS)
        val step = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get().contentFragment() as SetupPlaceholdersColors
        step.onActivityResult(SetupPlaceholdersColors.REQUEST_COLOR, Activity.RESULT_OK, Intent().putExtra("key", "primary").putExtra("argColor", color))
        return step
    }

    private fun rowOf(activity: Activity, key: String): Button? {
        val rows = activity.findViewById<LinearLayout>(R.id.llPlaceholders)
        // Rows are matched by text prefix. The result is null until the row has been built.
        return (0 until rows.childCount).map { rows.getChildAt(it) as Button }.firstOrNull { it.text.startsWith(key) }
    }

    @Test
    fun aColourPickedForAPlaceholderRowUpdatesItsAsset() {
        // accent has no asset yet, so its row shows only the key and a space.
        session.server.placeholders["7"] = mutableListOf("accent")
        // primary starts with a black asset, so the pick below must update that asset rather than
        // add one.
        session.call("brand/companies/7/assets/colors", MethodType.POST, JSONObject().put("color_data", "#FF000000").put("placeholder", "primary"))
        val intent = Intent(app, ContainerActivity::class.java).putExtra("screen", Screen.SETUP_PLACEHOLDERS_COLORS)
        val activity = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get()
        idleUntil { rowOf(activity, "primary")?.text == "primary #FF000000" && rowOf(activity, "accent")?.text == "accent " }
        rowOf(activity, "primary")!!.performClick()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Screen.COLOR_PICKER, started.intent.getSerializableExtra("screen"))
        // The picker is built from the captured intent and should finish once a colour is clicked.
        val picker = Robolectric.buildActivity(ContainerActivity::class.java, started.intent).setup().get()
        val colours = picker.findViewById<LinearLayout>(R.id.llColors)
        val red = (0 until colours.childCount).map { colours.getChildAt(it) as Button }.first { it.text == "#FFFF0000" }
        red.performClick()
        assertTrue(picker.isFinishing)
        // Hands the picker's result code and intent back to the setup activity.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        idleUntil { colors().getJSONObject(0).getString("color_data") == "#FFFF0000" && rowOf(activity, "primary")?.text == "primary #FFFF0000" }
        // Still one asset, because the existing one was updated.
        assertEquals(1, colors().length())
    }

    @Test
    fun aColourForAPlaceholderWithoutAssetAddsOneAndTransparentSavesNothing() {
        // Transparent is picked first and should save nothing, so the blue pick below yields the
        // only asset.
        pick(Color.TRANSPARENT)
        val step = pick(Color.BLUE)

        // The step's brandKit should record the new asset id for primary once the server has
        // returned it.
        idleUntil { colors().length() == 1 && step.brandKit.findContent("primary")?.assetId != null }
        assertEquals("#FF0000FF", colors().getJSONObject(0).getString("color_data"))
    }
}
