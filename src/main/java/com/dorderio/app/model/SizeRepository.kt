package com.dorderio.app.model

import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.ApiResponse
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.put
import org.json.JSONObject
import java.io.IOException

/** The print sizes the server offers by unit ({"mm": [{"width": 210, "height": 297}]}); the last fetch is kept in prefs. */
class SizeRepository {
    class PrintSize(val width: Int, val height: Int)

    class PrintSizes(private val json: JSONObject) {
        fun toMap(): Map<String, List<PrintSize>> = json.keys().asSequence().associateWith { unit ->
            json.getJSONArray(unit).let { sizes -> List(sizes.length()) { sizes.getJSONObject(it).run { PrintSize(getInt("width"), getInt("height")) } } }
        }
    }

    /** Fetches the sizes; no answer (status 0) when the server can't be reached. */
    suspend fun fetchSizes(): ApiResponse<*> = try {
        ApiRequest.request(ApiImpl(Dorderio.instance), "formats/sizes").also { response ->
            (response.result as? JSONObject)?.optJSONObject("data")?.let { userPrefs().put(AppConfig.prefsPrintSizes, it.toString()) }
        }
    } catch (e: IOException) {
        ApiResponse(null, 0)
    }

    /** The sizes of the last fetch, fetched now when there was none. */
    suspend fun printSizes(): PrintSizes {
        if (!userPrefs().contains(AppConfig.prefsPrintSizes)) fetchSizes()
        return PrintSizes(JSONObject(userPrefs().getString(AppConfig.prefsPrintSizes, null) ?: "{}"))
    }
}
