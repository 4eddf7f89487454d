package com.dorderio.app.network

import android.app.DownloadManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.content.FileProvider
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.toUploadType
import com.dorderio.core.base.editor
import com.dorderio.core.util.toJson
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The kinds of file a download produces. */
enum class Format { PDF, JPG, PNG, DOC;

    fun type(): String = name.lowercase()

    companion object {
        /** A design may be shared to other apps unless its format is restricted. */
        fun isShareable(formatRestricted: Boolean): Boolean = !formatRestricted
    }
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
     * with their [paths], tells the app they are there and shares them with the app named, if any.
     */
    fun start(context: Context, title: String, url: String, fileName: String, prefs: SharedPreferences, paths: List<String>, downloadId: Long?) {
        this.paths = paths
        prefs.editor().putString("prefsKeyShareAfterDownload_$fileName", toJson(this)).apply()
        BusEvent("cmdNotifyDownloadFinished", mapOf("title" to title, "url" to url, "fileName" to fileName, "paths" to paths, "downloadId" to downloadId)).post()
        if ((shareToPackage != null || shareToComponent != null) && paths.isNotEmpty()) share(context, fileName)
    }

    /** Sends [paths] to the app of [shareToComponent] or [shareToPackage]: as one zip named after [fileName] when [zip]. */
    private fun share(context: Context, fileName: String) {
        val files = if (!zip) paths.map(::File) else listOf(File(paths.first()).resolveSibling(fileName.substringBeforeLast('.') + ".zip").apply {
            ZipOutputStream(outputStream()).use { out -> paths.map(::File).forEach { out.putNextEntry(ZipEntry(it.name)); it.inputStream().use { i -> i.copyTo(out) } } }
        })
        val uris = files.map { FileProvider.getUriForFile(context, "${context.packageName}.pdf.fileprovider", it) }
        val intent = if (uris.size == 1) Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
            else Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        intent.setType(toUploadType(files[0].extension)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        shareToComponent?.let { ComponentName.unflattenFromString(it) }?.let { intent.component = it } ?: intent.setPackage(shareToPackage)
        context.startActivity(intent)
    }

    companion object {
        /** Lists a file written by the app in the system's downloads. */
        @Suppress("DEPRECATION")
        fun registerDownload(manager: DownloadManager, file: File, description: String, mimeType: String): Long =
            manager.addCompletedDownload(file.name, description, true, mimeType, file.path, file.length(), true)
    }
}
