package com.dorderio.app.fragments.library

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dorderio.app.AppConfig
import com.dorderio.app.model.Asset
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.Repository
import com.dorderio.app.utilities.isWorkspaceMember
import com.dorderio.app.utilities.registerEvents
import com.dorderio.app.utilities.unregisterEvents
import org.json.JSONArray

/**
 * Brand-kit images that fill placeholders: [placeholders] holds, per placeholder key, the assets of that key
 * whose name matches the search [keyword]. The fragment listens to the event bus while it exists.
 */
open class RecycleImagesWithPlaceholders : Fragment() {

    var keyword = ""

    val placeholders = mutableMapOf<String, List<Asset>>()

    private val repository = Repository()

    /** The search keyword without surrounding blanks. */
    fun currentKeyword() = keyword.trim()

    /** Loads again the assets of [asset]'s kind that fill its placeholder, keeping those whose name holds [query]. */
    suspend fun loadPlaceholders(asset: Asset, query: String) {
        val type = BrandKitAssetType.from(asset.jo.optString("type")) ?: return
        val key = asset.jo.optString("placeholder").ifEmpty { return }
        val response = repository.request(type.apiPath(isWorkspaceMember()), apiUrl = AppConfig.apiBaseUrl, method = MethodType.GET)
        val array = response.result as? JSONArray ?: return
        placeholders[key] = (0 until array.length()).map { array.getJSONObject(it) }
            .filter { it.optString("placeholder") == key && it.optString("name").contains(query, ignoreCase = true) }
            .map { Asset(it.optString("id"), it.opt("licence"), it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerEvents(this)
    }

    override fun onDestroy() {
        unregisterEvents(this)
        super.onDestroy()
    }
}
