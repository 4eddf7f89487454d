package com.dorderio.app.model

import android.content.Context
import android.content.SharedPreferences
import com.dorderio.app.AppConfig
import com.dorderio.app.Dorderio
import com.dorderio.app.utilities.PdfDocument2
import com.dorderio.app.utilities.toProject
import com.dorderio.core.activity.ToolbarActivity
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type
import org.json.JSONObject
import java.io.File

/** A design or an uploaded document, as the server or the device holds it. */
@JsonAdapter(ProjectDeserializer::class)
class Project(
    val id: String?,
    val title: String?,
    val isPdf: Boolean,
    val lastModified: Long,
    var url: String?,
    val path: String? = null,
    val sharedWith: Int = 0,
    val json: String = "{}"
) {
    fun title(): String = title ?: "Untitled"

    /** When the project last changed, as the server or the device recorded it. */
    val timestamp: Long get() = lastModified

    /** Kept on the server (not a local file). */
    val isRemote: Boolean get() = path == null && id != null

    val encodedId: String get() = id.orEmpty()

    fun projectId(): String = id.orEmpty()

    fun designId(): Long = id?.toLongOrNull() ?: 0L

    private val permissionList: MutableList<Permission>? by lazy {
        JSONObject(json).optJSONArray("permissions")?.let { com.google.gson.Gson().fromJson(it.toString(), Array<Permission>::class.java).toMutableList() }
    }

    /** The design's permissions (who it is shared with), as the server sent them and as changed since. */
    fun permissions(): MutableList<Permission>? = permissionList

    fun isShared(): Boolean = sharedWith > 0

    /** The file of this project on the device: its path, or the download of its url in the app's files. */
    fun localPath(): String = path ?: File(File(Dorderio.instance.filesDir, "pdfs"), "${(id ?: url.orEmpty()).hashCode()}.pdf").path

    fun filePath(): String = localPath()

    fun fileName(): String = File(localPath()).name

    /** Prefix of the tags of requests made for this project (e.g. a page selection). */
    fun requestPrefix(): String = "project_${id ?: localPath()}_"

    /** The design's edit key, when the server gave one. */
    val key: String? get() = JSONObject(json).optString("key").ifEmpty { null }

    /** The design's pages, in order. */
    val pages: List<DesignPage>
        get() = JSONObject(json).optJSONArray("pages")?.let { a -> (0 until a.length()).map { DesignPage(a.getJSONObject(it).getLong("id")) } }.orEmpty()

    /** A file name in the app's export folder, unique per call. */
    fun exportName(): String {
        val dir = File(Dorderio.instance.getExternalFilesDir(null) ?: Dorderio.instance.filesDir, "exports").apply { mkdirs() }
        val base = title().replace(Regex("[^A-Za-z0-9._-]+"), "_")
        var file = File(dir, "$base.pdf")
        var n = 1
        while (file.exists()) file = File(dir, "$base (${n++}).pdf")
        return file.path
    }

    fun serialize(): String = JSONObject(json).put("id", id).put("title", title).put("is_pdf", isPdf)
        .put("updated_at", lastModified).put("url", url).put("path", path).put("is_printable", isPrintable)
        .apply { permissions()?.let { put("permissions", org.json.JSONArray(com.google.gson.Gson().toJson(it))) } }.toString()

    // Members of the editor's save-then-act and download jobs.

    fun id(): String? = id

    /** Whether the design can be printed; null until the server said so. */
    var isPrintable: Boolean? = JSONObject(json).let { if (it.has("is_printable")) it.getBoolean("is_printable") else null }

    /** The design's format may not be shared to other apps. */
    val isFormatRestricted: Boolean get() = JSONObject(json).optBoolean("is_format_restricted")

    /** The kind of design (its format's type), as named in reports. */
    val typeName: String get() = JSONObject(json).optString("type_name").ifEmpty { "design" }

    /** The project as JSON text, as intents carry it in "argProject". */
    fun toJson(): String = serialize()

    companion object {
        private const val LOCAL_KEY = "prefsKeyLocalProjectFor_"

        /** A project for an uploaded file at [path]; keeps the time [prepareLocal] recorded for it. */
        fun create(url: String, prefs: SharedPreferences, name: String, path: String): Project =
            Project(null, name, true, prefs.getLong(LOCAL_KEY + path, File(path).lastModified()), url, path)

        /** A PDF of the library at [url] (a local path when it was never uploaded). */
        fun fromUrl(url: String, prefs: SharedPreferences): Project =
            create(url, prefs, File(url).nameWithoutExtension, prefs.getString("prefsKeyPathForUrl_$url", null) ?: url)

        /** Tells the screens that list projects that [document] (with its page count) changed. */
        suspend fun refreshProject(activity: ToolbarActivity?, document: PdfDocument2) {
            BusEvent(AppConfig.cmdUpdateProjects, document, number = document.getPageCount()).post()
        }

        /** Records the file at [path] as a local project, so it can be opened before any conversion. */
        fun prepareLocal(path: String, context: Context, prefs: SharedPreferences) {
            prefs.edit().putLong(LOCAL_KEY + path, File(path).lastModified()).apply()
        }
    }
}

/** Gson reads a project the way the server sends it (see toProject). */
class ProjectDeserializer : JsonDeserializer<Project> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Project? =
        JSONObject(json.toString()).toProject(7)
}
