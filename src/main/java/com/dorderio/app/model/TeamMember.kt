package com.dorderio.app.model

import org.json.JSONObject

/** A member of the user's team or company, as its membership JSON gives it. */
class TeamMember(val json: JSONObject, val teamId: Long?, val addedAt: Long) {
    /** Projects shared with this member through the membership ("extra_data.project_id"). */
    var inviteProjectIds: List<String>? = json.optJSONObject("extra_data")?.optJSONArray("project_id")?.let { a -> List(a.length()) { a.get(it).toString() } }

    fun membershipId(): String = json.optString("id")

    fun userId(): String? = json.opt("user_id")?.toString()?.takeIf { it.isNotEmpty() && it != "null" }

    fun email(): String? = json.optString("email").ifEmpty { null }

    /** Members of the company get access through design permissions, not through their membership. */
    fun isCompanyMember(): Boolean = json.optBoolean("is_company_member")
}

/** A design permission: who may open a shared design. */
class Permission(
    @com.google.gson.annotations.SerializedName("user_id") val userId: String? = null,
    val email: String? = null,
    val role: String = "shared"
) {
    private val id: Long = 0L

    fun id(): Long = id

    fun toJsonObject(): JSONObject = JSONObject().put("user_id", userId).put("email", email).put("role", role)
}

/** Kinds of detail a brand-kit member has. */
enum class BrandKitField(val key: String) {
    EMAIL("email")
}
