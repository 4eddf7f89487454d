package com.dorderio.app.network

import com.dorderio.app.AppConfig
import com.dorderio.core.base.defaultPrefs
import com.dorderio.server.AppServer

/** Points the app's REST calls at [server] the way the app's own settings do: the stored environment override. */
fun useServer(server: AppServer) {
    defaultPrefs().edit().putString(AppConfig.prefsEnvironmentOverride, server.environmentOverride).commit()
    AppConfig.isProduction = false
    AppConfig.isEnvironmentOverrideEnabled = true
}

/** Back to the production settings, which later tests in the same sandbox expect. */
fun useProduction() {
    AppConfig.isProduction = true
    AppConfig.isEnvironmentOverrideEnabled = false
}
