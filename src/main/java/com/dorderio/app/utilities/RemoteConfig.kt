package com.dorderio.app.utilities

import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.ApiRequest
import com.dorderio.core.base.defaultPrefs
import java.io.IOException
import org.json.JSONObject

/** Loads the remote config from the server and keeps it where [Dorderio.getRootJson] reads it; null when it could not be loaded. */
suspend fun fetchRemoteConfig(): JSONObject? {
    val response = try {
        ApiRequest.request(ApiImpl(Dorderio.instance), "app/config")
    } catch (e: IOException) {
        return null
    }
    val config = (response.data as? JSONObject)?.takeIf { response.success } ?: return null
    defaultPrefs().edit().putString(AppConfig.prefsConfig, config.toString()).putLong(AppConfig.prefsLastConfigUpdate, System.currentTimeMillis()).apply()
    return config
}
