package com.dorderio.app.network

import android.app.DownloadManager
import android.content.Context
import android.content.SharedPreferences
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.Project
import com.dorderio.core.base.editor
import com.dorderio.core.util.toJson
import java.io.File

/** The kinds of file a download produces. */
enum class Format { PDF, JPG, PNG, DOC;

    fun type(): String = name.lowercase()
}

/**
 * What to do once an export is downloaded: which project and pages it holds, and the app (package and
 * component) to share it with, zipped or not.
 */
data class OnDownload(
    val project: Project,
    val pages: List<Int>?,
    val shareToPackage: String?,
    val shareToComponent: String?,
    val format: Format,
    val folder: String?,
    val zip: Boolean,
    val openAfter: Boolean,
    var paths: List<String> = listOf()
) {
    /**
     * Hands over files already on the device: keeps this under "prefsKeyShareAfterDownload_" + [fileName]
     * with their [paths] and tells the app they are there.
     */
    fun start(context: Context, title: String, url: String, fileName: String, prefs: SharedPreferences, paths: List<String>, downloadId: Long?) {
        this.paths = paths
        prefs.editor().putString("prefsKeyShareAfterDownload_$fileName", toJson(this)).apply()
        BusEvent("cmdNotifyDownloadFinished", mapOf("title" to title, "url" to url, "fileName" to fileName, "paths" to paths, "downloadId" to downloadId)).post()
    }

    companion object {
        /** Lists a file written by the app in the system's downloads. */
        @Suppress("DEPRECATION")
        fun registerDownload(manager: DownloadManager, file: File, description: String, mimeType: String): Long =
            manager.addCompletedDownload(file.name, description, true, mimeType, file.path, file.length(), true)
    }
}
