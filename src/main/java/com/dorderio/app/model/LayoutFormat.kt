package com.dorderio.app.model

import org.json.JSONArray
import org.json.JSONObject

/** A layout format (a page size) of a campaign, as the server sends it. */
class LayoutFormat() {
    var id: Long = 0L
    var key: String = ""
    var name: String = ""
    var campaignId: Long = 0L
    var recent: List<LayoutFormat>? = null
    var unit: String = "px"
    var width: Int = 0
    var height: Int = 0
    var type: String = "digital"
    var description: String = ""
    var sampleTemplates: List<String>? = null
    var isCustom = false
    var enabled = true
    var filtered = false

    /** The campaign this format was listed under; not serialized (the campaign lists its formats). */
    @Transient
    var campaign: CachedItem? = null

    val isPrint: Boolean get() = type == "print"
    val isDigital: Boolean get() = !isPrint

    constructor(json: JSONObject, campaign: CachedItem? = null) : this() {
        id = json.optLong("id")
        key = json.optString("key")
        name = json.optString("name")
        campaignId = json.optLong("campaign_id", campaign?.id ?: 0L)
        unit = json.optString("unit", "px")
        width = json.optInt("width")
        height = json.optInt("height")
        type = json.optString("type", if (unit == "px") "digital" else "print")
        description = json.optString("description", name)
        sampleTemplates = json.optJSONArray("sample_templates")?.let { a -> List(a.length()) { a.getString(it) } }
        isCustom = json.optBoolean("is_custom")
        enabled = json.optBoolean("enabled", true)
        filtered = json.optBoolean("filtered")
        this.campaign = campaign
    }

    fun isEnabled() = enabled

    fun isEnabledAndUnfiltered() = enabled && !filtered

    /** Whether [campaign] offers this format: an enabled one of its own, or any enabled one when not [strict]. */
    fun isSupportedBy(campaign: CachedItem, strict: Boolean) = isEnabled() && (!strict || campaignId == campaign.id)

}

/** Formats of a campaign that the user's plan does not unlock, and those recently used among them. */
class DisabledFormats(val formats: List<LayoutFormat>, val recent: List<LayoutFormat>?)

/** A campaign (a group of layout formats) of a company, cached as the server sent it. */
class CachedItem(
    val key: String,
    val name: String,
    val id: Long = 0L,
    val companyId: Long? = null,
    val canAutomate: Boolean = false,
    val isCollection: Boolean = false,
    val isPrintable: Boolean = false
) {
    var isAutomating = false
    var automationProgress: Int? = null
    var formats: List<LayoutFormat> = emptyList()
    var disabledFormats: DisabledFormats? = null

    companion object {
        fun from(json: JSONObject): CachedItem = CachedItem(
            json.optString("key"), json.optString("name"), json.optLong("id"),
            json.optLong("company_id").takeIf { it != 0L }, json.optBoolean("can_automate"),
            json.optBoolean("is_collection"), json.optBoolean("is_printable")
        ).apply {
            isAutomating = json.optBoolean("is_automating")
            formats = json.optJSONArray("formats").toFormats(this)
            json.optJSONArray("disabled_formats")?.let { disabledFormats = DisabledFormats(it.toFormats(this), null) }
        }

        private fun JSONArray?.toFormats(campaign: CachedItem) =
            if (this == null) emptyList() else List(length()) { LayoutFormat(getJSONObject(it), campaign) }
    }
}

/** How far a template automation of a campaign has got. */
class AutomationProgress(val companyId: Long?, val campaignId: Long?)

/** Template collections a create flow can be limited to; they travel as ordinals. */
enum class TemplateCollection { PRINTABLES, SOCIAL_MEDIA }
