package com.dorderio.app.fragments.tour

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.AppConfig
import com.dorderio.app.Screen
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.model.AssetModel
import com.dorderio.app.model.BrandKit
import com.dorderio.app.model.cacheAssets
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.Repository
import com.dorderio.app.network.jsonObjectBody
import com.dorderio.app.utilities.activeCompanyId
import com.dorderio.core.fragment.ScreenFragment
import com.fluer.app.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The account setup's step for the brand colours: each placeholder (a key such as "primary") gets a
 * colour asset of the brand kit. A colour picked for a placeholder ([onActivityResult]) updates its
 * asset, or adds one.
 */
class SetupPlaceholdersColors : ScreenFragment() {
    override val screen = Screen.SETUP_PLACEHOLDERS_COLORS
    override val layoutId: Int get() = R.layout.fragment_formats

    val brandKit = BrandKit(activeCompanyId() ?: 0L)
    private val repository = Repository()

    fun progressView(): View? = view?.findViewById(R.id.progressMain)

    fun onLoadFailed() {
        context?.let { Toast.makeText(it, R.string.please_check_your_connection, Toast.LENGTH_SHORT).show() }
    }

    /** Shows [asset] as the colour of [key]. */
    fun applyAsset(asset: AssetModel, key: String) {
        brandKit.contents.getOrPut(key) { BrandKit.Content(key, null) }.assetId = asset.id
        view?.findViewById<TextView>(R.id.tvName)?.text = "$key ${asset.colorData}"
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
            val response = repository.request(BrandKitAssetType.COLOR.pathFor(brandKit.brandKitId), apiUrl = AppConfig.apiBaseUrl, method = MethodType.GET)
            val assets = response.result as? JSONArray
            error.element = !response.success || assets == null
            if (assets != null) {
                val models = (0 until assets.length()).map { assets.getJSONObject(it) }
                models.forEach { json -> json.optString("placeholder").ifEmpty { null }?.let { brandKit.contents[it] = BrandKit.Content(it, json.optLong("id")) } }
                cacheAssets(brandKit, models.map(AssetModel::from).toMutableList())
            }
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
