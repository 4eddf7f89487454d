package com.dorderio.app.fragments.library

import com.dorderio.app.model.Asset
import com.dorderio.app.utilities.userPrefs

/** Whose brand-kit assets a screen shows; the ordinal travels in intents. */
enum class BrandKitContext {
    EDITOR_USER_ASSETS, USER_ASSETS, COMPANY_ASSETS;

    private val cache = mutableMapOf<BrandKitAssetType, List<Asset>>()

    /** The assets of [type] last loaded in this context, or null when none were loaded. */
    fun cachedAssets(type: BrandKitAssetType): List<Asset>? = synchronized(cache) { cache[type] }

    /** Keeps the [assets] of [type] as loaded, for the editor to be served without asking again. */
    fun cacheAssets(type: BrandKitAssetType, assets: List<Asset>) = synchronized(cache) { cache[type] = assets }

    companion object {
        /** The context the user chose last, the user's own assets at first. */
        fun preferred(): BrandKitContext =
            userPrefs().getString("prefsKeyBrandKitContext", null)?.let { runCatching { valueOf(it) }.getOrNull() } ?: EDITOR_USER_ASSETS

        fun prefer(context: BrandKitContext) = userPrefs().edit().putString("prefsKeyBrandKitContext", context.name).apply()
    }
}
