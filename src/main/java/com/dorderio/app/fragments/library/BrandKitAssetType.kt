package com.dorderio.app.fragments.library

import com.dorderio.app.AppConfig

/** Kinds of brand-kit content; each is stored under its own REST path. */
enum class BrandKitAssetType {
    FOLDER, LOGO, TEXT, IMAGE, VIDEO, ICON, COLOR;

    /** The REST path of this kind of asset in the brand kit [brandKitId]. */
    fun pathFor(brandKitId: Long): String = AppConfig.pathCompanyAssets.format(brandKitId, name.lowercase())

    companion object {
        fun from(type: String?): BrandKitAssetType? = values().firstOrNull { it.name.equals(type, ignoreCase = true) }
    }
}
