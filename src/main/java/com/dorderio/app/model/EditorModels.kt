package com.dorderio.app.model

import com.dorderio.app.Dorderio
import java.io.File
import org.json.JSONObject

// Models of the design editor.

/** Kinds of design elements; the names are the editor page's own. */
@Suppress("EnumEntryName")
enum class ElementType { background, text, image, qrCode }

/**
 * One page of a design; its unsaved draft is kept in [file]. A page of a PDF has its index as [id] in
 * project [projectId]; its rendered previews are files named [previewPath] plus a render size's suffix.
 */
class DesignPage(val id: Long, val projectId: String = "") {
    val file: File get() = File(File(Dorderio.instance.filesDir, "designs").apply { mkdirs() }, if (projectId.isEmpty()) "$id.json" else "${projectId}_$id.json")
    val previewPath: String get() = File(File(Dorderio.instance.cacheDir, "previews"), "${projectId}_$id").path

    /** A name for the page that no other page has, for the files made of it. */
    fun uniqueId(): String = "page_$id"
}

/** A width and height, in the unit of the one who made it. */
class Size(var width: Float = 0f, var height: Float = 0f)

/** A brand-kit asset (logo, colour, image…) as the server sends it. */
class Asset(val id: String, val licence: Any?, val jo: JSONObject) {
    fun toJson(): JSONObject = JSONObject(jo.toString())
}

/** What an export of a design leads to. */
enum class ExportFlow { SHARE, DOWNLOAD, CONVERT, PRINT;

    /** Records where this export was started from. */
    fun markSource(source: String) = com.dorderio.app.utilities.Analytics.track("export_flow", mapOf("flow" to name, "source" to source))
}

/** The app's storage places. */
object AppStorage {
    /** Files the app can make again: the cache directory. */
    val cache = Place { Dorderio.instance.cacheDir }

    class Place(private val dir: () -> File) {
        fun directory(): File = dir().apply { mkdirs() }
    }
}
