package com.dorderio.app.model

/** A stock item that needs a licence before it may be used: what it costs in money or credits. */
open class Licenseable(
    val licenseId: String = "",
    val model: String? = null,
    val price: Double? = null,
    val requiredCredits: Int = 0,
    val businessUpsell: Boolean = false
)
