package com.dorderio.app.model

import android.app.Activity
import com.dorderio.app.Dorderio
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.fetchProjectFromApi
import com.dorderio.core.util.ioContext
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** The user's designs. */
class DesignRepository {
    val remote = Remote()

    /** The designs as the server holds them. */
    class Remote {
        /** The design [encodedId] of the user's company; null when it is gone or can't be had. */
        suspend fun getProject(encodedId: String): Project? =
            try {
                ApiImpl(Dorderio.instance).fetchProjectFromApi(encodedId)
            } catch (e: java.io.IOException) {
                null
            }
    }
}

/** Keeps [project], with its permissions as they are now, in the local cache of designs. */
suspend fun cacheProject(activity: Activity?, project: Project) = withContext(ioContext) {
    val json = JSONObject(project.json)
    project.permissions()?.let { json.put("permissions", JSONArray(com.google.gson.Gson().toJson(it))) }
    cacheJson("project/${project.id}", json)
}

@JvmName("cacheProjectOf")
suspend fun Activity?.cacheProject(project: Project) = cacheProject(this, project)
