package com.dorderio.app.model

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** A brand-kit asset; a colour asset keeps its colour in [colorData] ("#AARRGGBB"). */
class AssetModel(val id: Long? = null, var colorData: String? = null) {
    fun clone() = AssetModel(id, colorData)

    fun toJson(): JSONObject = JSONObject().put("id", id).put("color_data", colorData)

    companion object {
        fun from(json: JSONObject) = AssetModel(json.optLong("id").takeIf { json.has("id") }, json.optString("color_data").ifEmpty { null })
    }
}

/** A company's brand kit: which asset fills each placeholder ([findContent] by placeholder key). */
class BrandKit(val brandKitId: Long) {
    class Content(val key: String, var assetId: Long?)

    val contents = ConcurrentHashMap<String, Content>()

    fun findContent(key: String): Content? = contents[key]
}

private val assetCache = ConcurrentHashMap<Long, MutableList<AssetModel>>()

/** The colour assets of [brandKit] loaded so far; null until they were loaded. */
fun cachedAssets(brandKit: BrandKit): MutableList<AssetModel>? = assetCache[brandKit.brandKitId]

fun cacheAssets(brandKit: BrandKit, assets: MutableList<AssetModel>) {
    assetCache[brandKit.brandKitId] = assets
}
