package com.dorderio.app.network

import android.content.Context
import com.dorderio.app.utilities.Fonts
import java.io.IOException
import org.json.JSONObject

/** The editor's calls to the REST server. */
class EditorRepository(private val context: Context) {
    /** Loads the font families the editor offers into [Fonts]; false when the server can't be reached or refuses. */
    suspend fun loadFonts(): Boolean {
        val response = try {
            ApiRequest.request(ApiImpl(context), "business/fonts")
        } catch (e: IOException) {
            return false
        }
        val fonts = (response.data as? JSONObject)?.optJSONArray("data") ?: return false
        synchronized(Fonts) {
            Fonts.loadedFonts.clear()
            for (i in 0 until fonts.length()) Fonts.loadedFonts += fonts.getString(i)
        }
        return true
    }

    /** GETs [path] from the REST server. */
    suspend fun get(path: String): ApiResponse<*> = ApiRequest.request(ApiImpl(context), path)
}
