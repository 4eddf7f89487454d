package com.dorderio.app.network

import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.defaultPrefs
import com.dorderio.server.AppServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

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

/** Points the app at [server] and signs a new user of company 7 in, as the app stores a session. */
fun signInToServer(server: AppServer, email: String = "ann@example.com"): JSONObject {
    useServer(server)
    val data = (runBlocking {
        ApiImpl(Dorderio.instance).execute(server.baseUrl, "business/users", MethodType.POST,
            jsonObjectBody(JSONObject().put("email", email).put("password", "pw")),
            doNotAppendCredentials = true, parseErrorResponse = false, ignore403 = false)
    }.data as JSONObject).getJSONObject("data")
    userPrefs().edit().putString("user_token", data.getString("user_token")).putString("user_hash", data.getString("user_hash"))
        .putString("prefsKeyActiveCompany", "7").commit()
    return data
}
