package com.dorderio.app.fragments.tour

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.graphics.Color
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppConfig
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.AssetModel
import com.dorderio.app.model.BrandKit
import com.dorderio.app.model.cacheAssets
import com.dorderio.app.model.cachedAssets
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.Repository
import com.dorderio.app.network.jsonObjectBody
import com.dorderio.app.utilities.activeCompanyId
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.fragment.ScreenFragment
import com.dorderio.core.util.intentFor
import com.fluer.app.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The account setup's step for the brand colours ([Screen.SETUP_PLACEHOLDERS_COLORS]): a row per placeholder
 * (a key such as "primary", of the company's placeholders or filled by its colours) with the colour asset of the
 * brand kit that fills it; a tapped row opens the colour picker ([Screen.COLOR_PICKER]), and the colour picked
 * ([onActivityResult]) updates its asset, or adds one.
 */
class SetupPlaceholdersColors : ScreenFragment() {
    override val screen = Screen.SETUP_PLACEHOLDERS_COLORS
    override val layoutId: Int get() = R.layout.fragment_setup_placeholders_colors

    val brandKit = BrandKit(activeCompanyId() ?: 0L)
    private val repository = Repository()
    private var placeholders = listOf<String>()

    fun progressView(): View? = view?.findViewById(R.id.progressMain)

    fun onLoadFailed() {
        context?.let { Toast.makeText(it, R.string.please_check_your_connection, Toast.LENGTH_SHORT).show() }
    }

    /** Loads the company's placeholders and the brand kit's colours, then shows a row per placeholder; a tapped row
     *  starts the colour picker. */
    override fun onCreateView(savedInstanceState: Bundle?) {
        progressView()?.visibility = View.VISIBLE
        lifecycleScope.launch {
            val loaded = loadPlaceholders() && loadColors()
            progressView()?.visibility = View.GONE
            if (loaded) showPlaceholders() else onLoadFailed()
        }
    }

    private fun showPlaceholders() {
        val rows = view?.findViewById<LinearLayout>(R.id.llPlaceholders) ?: return
        rows.removeAllViews()
        for (key in (placeholders + brandKit.contents.keys).distinct()) rows.addView(Button(requireContext()).apply {
            val colorData = brandKit.findContent(key)?.assetId?.let { id -> cachedAssets(brandKit)?.firstOrNull { it.id == id }?.colorData }
            text = "$key ${colorData.orEmpty()}"
            setOnClickListener { pickColor(key, colorData) }
        })
    }

    @Suppress("DEPRECATION")
    private fun pickColor(key: String, colorData: String?) {
        startActivityForResult(requireContext().intentFor(ContainerActivity::class.java, ContainerActivity.EXTRA_SCREEN to Screen.COLOR_PICKER,
            "key" to key, AppConfig.argSelectedColor to colorData?.let { runCatching { Color.parseColor(it) }.getOrNull() }), REQUEST_COLOR)
    }

    /** Shows [asset] as the colour of [key]. */
    fun applyAsset(asset: AssetModel, key: String) {
        brandKit.contents.getOrPut(key) { BrandKit.Content(key, null) }.assetId = asset.id
        cachedAssets(brandKit)?.let { cached -> cached.removeAll { it.id == asset.id }; cached += asset } ?: cacheAssets(brandKit, mutableListOf(asset))
        showPlaceholders()
    }

    /** Loads the company's placeholder keys (objects with "key"); false when they could not be loaded. */
    private suspend fun loadPlaceholders(): Boolean {
        val response = repository.request(AppConfig.pathPlaceholdersMe.format(brandKit.brandKitId), apiUrl = AppConfig.apiBaseUrl, method = MethodType.GET)
        val array = response.result as? JSONArray
        if (array != null) placeholders = (0 until array.length()).mapNotNull { array.getJSONObject(it).optString("key").ifEmpty { null } }
        return response.success && array != null
    }

    /** Loads the brand kit's colour assets and which placeholder each fills; false when they could not be loaded. */
    private suspend fun loadColors(): Boolean {
        val response = repository.request(BrandKitAssetType.COLOR.pathFor(brandKit.brandKitId), apiUrl = AppConfig.apiBaseUrl, method = MethodType.GET)
        val assets = response.result as? JSONArray
        if (assets != null) {
            val models = (0 until assets.length()).map { assets.getJSONObject(it) }
            models.forEach { json -> json.optString("placeholder").ifEmpty { null }?.let { brandKit.contents[it] = BrandKit.Content(it, json.optLong("id")) } }
            cacheAssets(brandKit, models.map(AssetModel::from).toMutableList())
        }
        return response.success && assets != null
    }

    /** Adds [asset] to the brand kit's colours for [key]. */
    fun addAsset(asset: AssetModel, key: String) {
        progressView()?.visibility = View.VISIBLE
        lifecycleScope.launch {
            val response = repository.request(BrandKitAssetType.COLOR.pathFor(brandKit.brandKitId),
                jsonObjectBody(asset.toJson().put("placeholder", key)), AppConfig.apiBaseUrl)
            progressView()?.visibility = View.GONE
            (response.result as? JSONObject)?.takeIf { response.success }?.let { applyAsset(AssetModel.from(it), key) } ?: onLoadFailed()
        }
    }

    /** A colour was picked ("argColor") for the placeholder "key": loads the brand kit's colours, then saves it. */
    @Deprecated("Result of the colour picker")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_COLOR || resultCode != Activity.RESULT_OK || data == null) return
        val key = data.getStringExtra("key") ?: return
        val color = data.getIntExtra("argColor", 0)
        val contentLoaded = Ref.BooleanRef()
        val colorsLoaded = Ref.BooleanRef()
        val error = Ref.BooleanRef()
        lifecycleScope.launch {
            error.element = !loadColors()
            contentLoaded.element = true
            colorsLoaded.element = true
            SetupPlaceholdersColorsOnActivityResult1(contentLoaded, colorsLoaded, error, this@SetupPlaceholdersColors, key, color)(this)
        }
    }

    companion object {
        const val REQUEST_COLOR = 9301

        /** Saves [color] for [key] once both the content and the colours are loaded. */
        suspend fun checkCompletion(contentLoaded: Ref.BooleanRef, colorsLoaded: Ref.BooleanRef, error: Ref.BooleanRef,
                                    fragment: SetupPlaceholdersColors, key: String, color: Int) = coroutineScope {
            SetupPlaceholdersColorsOnActivityResultCheckCompletion2(contentLoaded, colorsLoaded, error, fragment, key, color)(this)
        }
    }
}
