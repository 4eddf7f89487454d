package com.dorderio.app

/**
 * The network settings of AppConfig, for as long as AppConfig.kt is left out of the build (issue 4):
 * the members the network layer reads, as AppConfig.kt gives them to non-legacy users. The REST
 * server's base URL is a setting: runs and tests point it at the server stand-in. Fold into
 * AppConfig.kt (and delete this file) when that file compiles.
 */
object AppConfig {
    var apiBaseUrl: String = BuildConfig.BASE_HTTPS_URL
    val authBaseUrl: String get() = apiBaseUrl
    val altApiBaseUrl: String get() = apiBaseUrl
    val baseUrl: String get() = apiBaseUrl
    val fluerApiUrl: String get() = altApiBaseUrl
}
