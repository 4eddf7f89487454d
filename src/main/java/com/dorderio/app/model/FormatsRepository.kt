package com.dorderio.app.model

import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.network.ApiImpl
import com.dorderio.app.network.ApiRequest
import com.dorderio.app.network.model.FormatsResponse
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

/** A campaign of the create screen's list. */
typealias FormatItem = CachedItem

/**
 * The layout formats and campaigns of the user's companies, as the server returns them. Each fetch is
 * kept in memory and in a file, so a later start reads the campaigns before the network answers.
 */
class FormatsRepository {

    private val cache = ConcurrentHashMap<String, List<CachedItem>>()

    /** Fetches the campaigns with their formats of [companyId] ("dorderio" for the public ones). */
    suspend fun fetchFormats(companyId: String): FormatsResponse {
        // No answer (the server can't be reached) is a failed fetch.
        val response = try { ApiRequest.request(ApiImpl(Dorderio.instance), AppConfig.pathCampaigns.format(companyId)) } catch (e: IOException) { null }
        val data = (response?.result as? JSONObject)?.optJSONArray("data")
        if (response?.success != true || data == null)
            return FormatsResponse(false, false)

        val file = cacheFile(companyId)
        val changed = !file.exists() || file.readText() != data.toString()
        file.writeText(data.toString())
        cache[companyId] = parse(data)
        return FormatsResponse(true, changed)
    }

    /** Whether the campaigns of [companyId] are held in memory. */
    fun hasFormats(companyId: String) = cache.containsKey(companyId)

    fun hasPublicFormats() = hasFormats(PUBLIC)

    /** The campaigns of [companyId]: those in memory, else those of the last fetch stored in the file. */
    fun campaigns(companyId: String): List<CachedItem> = cache[companyId] ?: cacheFile(companyId).takeIf { it.exists() }
        ?.let { parse(JSONArray(it.readText())) }?.also { cache[companyId] = it } ?: emptyList()

    fun publicCampaigns() = campaigns(PUBLIC)

    private fun parse(data: JSONArray) = List(data.length()) { CachedItem.from(data.getJSONObject(it)) }

    private fun cacheFile(companyId: String) = File(Dorderio.instance.filesDir, "campaigns_$companyId.json")

    companion object {
        private const val PUBLIC = "dorderio"
    }
}
