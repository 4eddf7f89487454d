package com.dorderio.app.utilities

import com.dorderio.app.Dorderio

/** The flag [key] of the remote config's `yearly_v4` object (the fourth yearly product). */
private fun yearlyV4(key: String): Boolean = Dorderio.getRootJson()?.optJSONObject("yearly_v4")?.optBoolean(key) == true

fun yearlyV4Enabled(): Boolean = yearlyV4("enabled")

fun yearlyV4Excluded(): Boolean = yearlyV4("excluded")

fun yearlyV4Forced(): Boolean = yearlyV4("forced")
