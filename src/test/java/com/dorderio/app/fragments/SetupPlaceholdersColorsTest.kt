package com.dorderio.app.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.tour.SetupPlaceholdersColors
import com.dorderio.app.network.MethodType
import com.dorderio.core.activity.ContainerActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SetupPlaceholdersColorsTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    private val session = SignedInServer()

    @After
    fun stop() = session.close()

    private fun colors() = session.call("brand/companies/7/assets/colors", MethodType.GET).data as JSONArray

    @Suppress("DEPRECATION")
    private fun pick(color: Int): SetupPlaceholdersColors {
        val intent = Intent(app, ContainerActivity::class.java).putExtra("screen", Screen.SETUP_PLACEHOLDERS_COLORS)
        val step = Robolectric.buildActivity(ContainerActivity::class.java, intent).setup().get().contentFragment() as SetupPlaceholdersColors
        step.onActivityResult(SetupPlaceholdersColors.REQUEST_COLOR, Activity.RESULT_OK, Intent().putExtra("key", "primary").putExtra("argColor", color))
        return step
    }

    @Test
    fun aPickedColourUpdatesThePlaceholdersAsset() {
        session.call("brand/companies/7/assets/colors", MethodType.POST, JSONObject().put("color_data", "#FF000000").put("placeholder", "primary"))
        pick(Color.RED)

        idleUntil { colors().getJSONObject(0).getString("color_data") == "#FFFF0000" }
        assertEquals(1, colors().length())
    }

    @Test
    fun aColourForAPlaceholderWithoutAssetAddsOneAndTransparentSavesNothing() {
        pick(Color.TRANSPARENT)
        val step = pick(Color.BLUE)

        idleUntil { colors().length() == 1 && step.brandKit.findContent("primary")?.assetId != null }
        assertEquals("#FF0000FF", colors().getJSONObject(0).getString("color_data"))
    }
}
