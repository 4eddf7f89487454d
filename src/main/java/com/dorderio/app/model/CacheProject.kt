package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.AppConfig
import com.dorderio.app.utilities.getCompanyId
import com.dorderio.app.utilities.usagePrefs
import org.json.JSONObject

/**
 * Keeps [project] in the JSON cache under its design's address, so it opens without a connection;
 * [key] is the design's edit key, [offline] tells that it was cached while offline. The thumbnail
 * stays its address in the project ([shouldEncodeThumbnail] has nothing more to encode here).
 * A PDF is listed among the PDFs of the library instead (usage prefs, keyed by its url).
 */
fun Context?.cacheProject(project: Project, key: String? = null, shouldEncodeThumbnail: Boolean = false, offline: Boolean = false) {
    if (project.isPdf) {
        usagePrefs.edit().putString(AppConfig.prefsPdfProjectPrefix + (project.url ?: project.localPath()), project.serialize()).apply()
        return BusEvent(AppConfig.cmdUpdateProjects, project = project).post()
    }
    val json = JSONObject(project.serialize()).put("key", key).put("offline", offline)
    cacheJson(AppConfig.apiBaseUrl + "brand/companies/${getCompanyId()}/designs/${project.id}", json)
}

/** Keeps a project just made in folder [folderId]; [isNew] marks it as not yet opened. */
fun Context?.cacheProject(project: Project, folderId: Long, isNew: Boolean) =
    cacheJson(AppConfig.apiBaseUrl + "brand/companies/${getCompanyId()}/designs/${project.id}",
        JSONObject(project.serialize()).put("folder_id", folderId).put("is_new", isNew))
