package com.dorderio.app.model

import android.content.Context
import com.dorderio.app.Dorderio
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.fetchProjectFromApi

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

/** Keeps [project] in the local cache of designs (see Context.cacheProject). */
fun cacheProject(context: Context?, project: Project) = context.cacheProject(project)
