package com.dorderio.app.model

import org.json.JSONObject

/** A company (workspace) as the server sends it: its id, its plans and whether it is still being set up. */
class Company(json: JSONObject) {
    val id: Long = json.optLong("id")
    val isPreparing: Boolean = json.optBoolean("is_preparing")
    private val plans: Set<String> = json.optJSONArray("plans")?.let { a -> (0 until a.length()).map { a.getString(it) }.toSet() } ?: emptySet()

    fun hasPlan(key: String) = key in plans
}
