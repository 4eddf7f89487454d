package com.dorderio.app.model

import org.json.JSONObject

/** An asset (a licensed stock item, a brand-kit element…) as the server sends it. */
class Asset(val id: String, val licence: Any?, val jo: JSONObject) {
    fun toJson(): JSONObject = JSONObject(jo.toString())
}
