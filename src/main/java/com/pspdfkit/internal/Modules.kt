/*
 * Holds one lazily built instance each of Threading (as AndroidThreading), SystemFontManager,
 * Features and Analytics, and hands them out through static getters.
 */
package com.pspdfkit.internal

import com.pspdfkit.internal.analytics.Analytics
import com.pspdfkit.internal.ui.fonts.SystemFontManager
import com.pspdfkit.internal.utilities.AndroidThreading
import com.pspdfkit.internal.utilities.Features
import com.pspdfkit.internal.utilities.Threading

/** The SDK's shared services, created on first use. */
internal object Modules {
    /**
     * `by lazy` uses its default synchronized mode, so each instance is built once, on the first
     * getter call, even when threads race.
     */
    private val threadingInstance: Threading by lazy { AndroidThreading() }
    private val systemFontManagerInstance: SystemFontManager by lazy { SystemFontManager() }
    private val featuresInstance: Features by lazy { Features() }
    private val analyticsInstance: Analytics by lazy { Analytics() }

    @JvmStatic
    fun getThreading(): Threading = threadingInstance

    @JvmStatic
    fun getSystemFontManager(): SystemFontManager = systemFontManagerInstance

    @JvmStatic
    fun getFeatures(): Features = featuresInstance

    @JvmStatic
    fun getAnalytics(): Analytics = analyticsInstance
}
