/*
 * Fetches the current design from the API, stores its printable flag on the project, caches the
 * project and then refreshes the print buttons.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.AppConfig
import com.dorderio.app.model.cacheProject
import org.json.JSONObject

internal suspend fun DesignEditorActivity.checkPrintableAndUpdateButtonVisibility() {
    val r = repository.get(
        "brand/designs/%s".format(
            project!!.id()),
            apiBaseUrl = AppConfig.apiBaseUrl
        )
        val response = r

    // A null body leaves the flag, the cache and the buttons unchanged.
    if (r.body != null) {
        project!!.isPrintable = (response.body as JSONObject).getBoolean("is_printable")
        cacheProject(project!!, shouldEncodeThumbnail = true)

        updatePrintButtons()
    }
}
