package com.dorderio.app.model

import com.dorderio.app.Dorderio
import org.json.JSONObject
import java.io.File

/** Keeps [json] on disk under [url], so the answer can be shown again without a connection. */
fun cacheJson(url: String, json: JSONObject) {
    val dir = File(Dorderio.instance.cacheDir, "json").apply { mkdirs() }
    File(dir, url.hashCode().toString()).writeText(json.toString())
}

/** The answer last cached under [url], or null. */
fun cachedJson(url: String): JSONObject? =
    File(File(Dorderio.instance.cacheDir, "json"), url.hashCode().toString()).takeIf { it.exists() }?.let { JSONObject(it.readText()) }
