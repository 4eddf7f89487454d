/*
 * Tests AppConfig's URL and limit selection under Robolectric by flipping its environment flags
 * and by writing the stored override and the remote config into the default preferences. The flags
 * are global mutable state, so the After method resets them to production with no override.
 * Preference writes use commit, so each assertion reads the value already stored.
 */
package com.dorderio.app

import androidx.test.core.app.ApplicationProvider
import com.dorderio.core.base.defaultPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {
    /**
     * Obtaining the application context makes Robolectric create the application before any test
     * body runs.
     */
    init {
        ApplicationProvider.getApplicationContext<Dorderio>()
    }

    /**
     * Passing null to putString removes the key, which is how a test returns to having no remote
     * config.
     */
    private fun config(json: String?) = defaultPrefs().edit().putString(AppConfig.prefsConfig, json).commit()

    @After
    fun restoreFlags() {
        AppConfig.isProduction = true
        AppConfig.isStaging = false
        AppConfig.isQc = false
        AppConfig.isEnvironmentOverrideEnabled = false
        // siteUrl is reset by hand because reading it while the override is enabled leaves the
        // override value stored there, as the URL test shows.
        AppConfig.siteUrl = "https://appone.example/"
    }

    @Test
    fun brandDependentValuesAreSetAtAppStart() {
        // This build is the alternative brand's flavour.
        assertEquals(1_000, AppConfig.countLimitLow)
        assertEquals("com.fluer.app.yearly.foundation.1", AppConfig.annualProductId)
    }

    @Test
    fun urlsFollowTheFlagOrderAndTheStoredOverride() {
        defaultPrefs().edit().putString(AppConfig.prefsEnvironmentOverride, "https://qa7.appone.example/").commit()
        AppConfig.isEnvironmentOverrideEnabled = true
        // Production comes before the override for the API, not for the site.
        assertEquals(AppConfig.mainApiUrl, AppConfig.apiBaseUrl)
        assertEquals("https://qa7.appone.example/", AppConfig.siteUrl)

        // Once production is off, the override host feeds the API, premium and partner URLs, each
        // derived from it by the code under test.
        AppConfig.isProduction = false
        assertEquals("https://api.qa7.appone.example/", AppConfig.apiBaseUrl)
        assertEquals("https://premium.qa7.appone.example/", AppConfig.premiumBaseUrl)
        assertEquals("https://qa7.apptwo.example/", AppConfig.partnerSiteUrl)

        AppConfig.isEnvironmentOverrideEnabled = false
        AppConfig.isQc = true
        // QC takes over once the override is off; its API URL is expected to be the QA one with qa
        // replaced by qc.
        assertEquals(AppConfig.mainQaApiUrl.replace("qa", "qc"), AppConfig.apiBaseUrl)
        // The override read last stays in siteUrl.
        assertEquals("https://qa7.appone.example/", AppConfig.siteUrl)
    }

    @Test
    fun remoteConfigFlagsChooseHostsPathsAndLimits() {
        config(null)
        assertEquals(AppConfig.apiBaseUrl, AppConfig.authBaseUrl)
        assertEquals("editor/", AppConfig.editorPath)
        assertEquals(5, AppConfig.getFreePageLimit())

        config("""{"legacy_user":true,"editor":{"v2":true},"pdf":{"free_page_limit":12,"free_mb_limit":2}}""")
        assertEquals(AppConfig.altAuthUrl, AppConfig.authBaseUrl)
        assertEquals(AppConfig.altAiUrl, AppConfig.aiBaseUrl)
        assertEquals("editor", AppConfig.editorPath)
        assertEquals(AppConfig.altBaseUrl, AppConfig.websiteUrl)
        assertEquals(12, AppConfig.getFreePageLimit())
        // A free_mb_limit of 2 is expected back in bytes: 2 × 1024 × 1024 = 2,097,152.
        assertEquals(2L * 1024 * 1024, AppConfig.getFreeSizeLimitBytes())

        AppConfig.isProduction = false
        AppConfig.isQc = true
        assertEquals("https://ai.dev.appthree.example/", AppConfig.aiBaseUrl)

        // A config that does not parse counts as none.
        config("{not json")
        assertEquals(5, AppConfig.getFreePageLimit())
        assertEquals(AppConfig.apiBaseUrl, AppConfig.authBaseUrl)
    }
}
