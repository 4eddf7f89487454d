/*
 * Returns the intent's project with its url overwritten or, when the intent carries none, a new
 * project built from the given url, prefs, name and path.
 */
package com.dorderio.app.network

import android.content.Intent
import android.content.SharedPreferences
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.projectFromIntent

internal object ConvertUploadedProject {

    fun load(intent: Intent, url: String, prefs: SharedPreferences, name: String, path: String): Project {
        return projectFromIntent(intent)?.apply {
            this.url = url
        } ?: Project.create(url, prefs, name, path)
    }
}
