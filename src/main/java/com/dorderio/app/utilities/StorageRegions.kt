package com.dorderio.app.utilities

/** The asset storage regions: each region's host URL format takes the asset host as its one %s. */
object StorageRegions {
    val hostUrlFormats: Map<String, String> = mapOf(
        "virginia" to "https://%s",
        "singapore" to "https://%s",
    )
}
