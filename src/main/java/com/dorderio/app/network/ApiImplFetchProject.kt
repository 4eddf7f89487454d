/*
 * Fetches one design of the current company from the API, parses the JSON reply into a Project and
 * caches that reply only when it parses.
 */
package com.dorderio.app.network

import com.dorderio.app.AppConfig
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheJson
import com.dorderio.app.utilities.getCompanyId
import com.dorderio.app.utilities.toProject
import org.json.JSONObject

internal suspend inline fun ApiImpl.fetchProjectFromApi(
    id: String
): Project? {
    val endpoint = "brand/companies/${getCompanyId()}/designs/$id"
    // Only the JSON body of the request result is used.
    val (json, _) =
        ApiRequest.request(
            this,
            endpoint = endpoint,
            baseUrl = AppConfig.apiBaseUrl
        )

    // A null body returns null; a body of any other type makes the cast throw.
    return (json as JSONObject?)?.let { data ->
        data.toProject(flags = 7).also {
            // Only responses that parse into a project are cached
            if (it != null)
                cacheJson(AppConfig.apiBaseUrl + endpoint, data)
        }
    }
}
