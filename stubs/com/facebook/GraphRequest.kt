// Stand-in for the Facebook SDK's graph requests (sign-in services are not used here): the "me" request
// answers the e-mail and names given on the stand-in account screen for the token, at once.
package com.facebook

import org.json.JSONObject

class GraphRequest private constructor(private val token: AccessToken, private val callback: (JSONObject?) -> Unit) {
    fun executeAsync() = callback(profiles[token.token])

    companion object {
        internal val profiles = mutableMapOf<String, JSONObject>()

        @JvmStatic
        fun newMeRequest(token: AccessToken, callback: (JSONObject?) -> Unit) = GraphRequest(token, callback)
    }
}
