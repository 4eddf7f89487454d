package com.dorderio.app.model

import com.dorderio.app.fragments.library.BrandKitContext
import com.google.gson.annotations.SerializedName
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** A brand-kit folder: [type] is the content type it holds ("image", "logo"…), [folderId] its parent (0 at the root). */
class BrandKitFolder(var id: Long = 0L, var name: String = "", var type: String = "", @SerializedName("folder_id") var folderId: Long = 0L) : Cloneable {
    constructor(json: JSONObject) : this(json.optLong("id"), json.optString("name"), json.optString("type"), json.optLong("folder_id"))
    constructor(type: String) : this(0L, "", type)

    public override fun clone() = BrandKitFolder(id, name, type, folderId)

    override fun toString() = name
}

private val foldersByContext = ConcurrentHashMap<BrandKitContext, MutableMap<Long, List<BrandKitFolder>>>()

/** The folder lists loaded in this context, by parent folder id. */
val BrandKitContext.cachedFolders: MutableMap<Long, List<BrandKitFolder>>
    get() = foldersByContext.getOrPut(this) { ConcurrentHashMap() }
