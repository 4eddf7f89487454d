/*
 * Signs a user in against a local AppServer so screen tests can run with credentials. The
 * constructor routes the app's network layer to the server with useServer, then posts an email and
 * password to business/users. It stores the returned user_token and user_hash in userPrefs, along
 * with a stored user whose company has id 7 and the given plans. Later calls go through call with
 * those credentials until close shuts the server. idleUntil lets tests wait for network results
 * that land on the main looper.
 */
package com.dorderio.app.fragments

import android.os.Looper
import com.dorderio.app.network.useServer
import com.dorderio.app.Dorderio
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.MethodType
import com.dorderio.app.network.execute
import com.dorderio.app.network.jsonObjectBody
import com.dorderio.app.utilities.userPrefs
import com.dorderio.server.AppServer
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The server stand-in with a signed-in user of company 7 whose plans are [plans]. */
class SignedInServer(plans: List<String> = emptyList()) : AutoCloseable {
    val server = AppServer()
    val api = ApiImpl(Dorderio.instance)

    init {
        // Must come before the first request, or execute would not reach this server.
        useServer(server)
        val data = (runBlocking {
            // No token exists yet, so credentials are not appended to this first call.
            api.execute(server.baseUrl, "business/users", MethodType.POST,
                jsonObjectBody(JSONObject().put("email", "ann@example.com").put("password", "pw")),
                doNotAppendCredentials = true, parseErrorResponse = false, ignore403 = false)
        }.data as JSONObject).getJSONObject("data")
        // commit rather than apply, so the very next request and screen already read the token.
        userPrefs().edit().putString("user_token", data.getString("user_token")).putString("user_hash", data.getString("user_hash"))
            .putString("prefsKeyUser", JSONObject().put("company", JSONObject().put("id", 7).put("plans", org.json.JSONArray(plans))).toString())
            .commit()
    }

    fun call(path: String, method: MethodType, body: JSONObject? = null) = runBlocking { ApiRequest.request(api, path, method = method, params = body) }

    override fun close() = server.close()
}

/** Runs the main looper until [done] holds, while background work (network calls) goes on. */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        // Throws IllegalStateException once the timeout passes, so a stuck condition fails the
        // test instead of hanging it.
        check(System.currentTimeMillis() < end) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // Idling only drains queued main-thread work; the real sleep gives background threads time
        // to post their results.
        Thread.sleep(10)
    }
}
