package com.dorderio.app.fragments.library

import com.dorderio.app.AppConfig
import com.dorderio.app.utilities.companyId

/** Kinds of brand-kit content; each is stored under its own REST path. */
enum class BrandKitAssetType(val isCacheable: Boolean = true) {
    FOLDER(false), LOGO, TEXT, IMAGE, VIDEO, ICON, COLOR;

    /** The REST path of this kind of asset in the brand kit [brandKitId]. */
    fun pathFor(brandKitId: Long): String = AppConfig.pathCompanyAssets.format(brandKitId, name.lowercase())

    /** The REST path of these assets: the active company's when [company], else the user's own. */
    fun apiPath(company: Boolean): String =
        if (company) AppConfig.pathCompanyAssets.format(companyId, name.lowercase()) else "brand/users/assets/${name.lowercase()}s"

    companion object {
        fun from(type: String?): BrandKitAssetType? = values().firstOrNull { it.name.equals(type, ignoreCase = true) }
    }
}
