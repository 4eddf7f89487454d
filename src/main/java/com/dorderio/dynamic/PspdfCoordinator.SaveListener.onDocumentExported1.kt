/*
 * Handles an exported PDF by resolving the destination URI to a file path and then taking one of
 * three branches. If the path equals savedPath, the save is finished on the UI context. If the
 * file exists, the path is mapped to a url and checked against the JSON list of urls kept in usage
 * prefs. Known urls re-add the document on the IO context; new ones are appended, persisted and
 * cached as a Project. parseJson does the tolerant JSON decoding.
 */
package com.dorderio.dynamic

import android.net.Uri
import com.dorderio.app.Dorderio
import com.dorderio.app.model.Project
import com.dorderio.app.model.cacheProject
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.core.base.editor
import com.dorderio.core.base.gson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.MediaProvider
import com.dorderio.core.util.uiContext
import com.dorderio.core.util.ioContext
import com.dorderio.core.util.toJson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.reflect.Type
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withContext

internal suspend fun PspdfCoordinator.SaveListener.onDocumentExported(destinationUri: Uri) {
    // If the context is gone, the method returns without finishing the save or touching prefs.
    val ctx = contextRef.get() ?: return
    val path: String = MediaProvider.resolveFile(destinationUri, ctx, returnPath = true).second.path
    if (this.savedPath == path) { withContext(uiContext) { finishSave(true, true) } }
    else {
        ErrorReporter.log("PDF added from save as $destinationUri - path $path")
        val destinationFile = File(path)
        if (destinationFile.exists()) {
            val prefs = usagePrefs()
            val t = object : TypeToken<List<String>>() { }
            // An unreadable stored value falls back to an empty list. Gson builds an ArrayList for
            // List types, so the cast allows add below.
            val pdfUrls = (parseJson(prefs.getString("prefsKeyPdfUrls", "[]")!!, t.type)
                ?: parseJson("[]", t.type)!!) as MutableList<String>
            // With no stored mapping the url is the path itself, e.g. "/a.pdf" maps to "/a.pdf",
            // and addDocument then gets null instead of a url.
            val url = prefs.getString("prefsKeyUrlForPath_$path", path)!!
            if (pdfUrls.contains(url))
                withContext(ioContext) { addDocument(path, if (url != path) url else null, owner, prefs = prefs) }
            else {
                // The whole list is written back as JSON under the same key, so the url counts as
                // known on the next export.
                pdfUrls.add(url)
                val t2 = object: TypeToken<List<String>>() { }
                prefs.editor().putString("prefsKeyPdfUrls", gson.toJson(pdfUrls, t2.type)).apply()

                val project = Project.fromUrl(url, prefs)
                withContext(ioContext) { contextRef.get().cacheProject(project) }
            }
        }
    }
}

// Returns null when the JSON can't be read; on a duplicate key it retries once through an untyped round trip.
private fun parseJson(json: String, type: Type): Any? = try {
    gson.fromJson<Any?>(json, type)
} catch (e: CancellationException) {
    throw e
} catch (e: Throwable) {
    // The duplicate key case is recognised only from the message text; any other failure is
    // reported and yields null.
    if (e is JsonSyntaxException && e.message?.contains("duplicate key") == true) {
        Dorderio.logError("Duplicate JSON key, falling back to remove duplicates and retry", e)
        try {
            // An untyped read, serialized again and then parsed as the requested type.
            gson.fromJson(json, object : TypeToken<Any>() { })?.let { gson.fromJson<Any?>(toJson(it), type) }
        } catch (e1: CancellationException) {
            throw e1
        } catch (e1: Throwable) {
            ErrorReporter.report(Exception("$type cannot be deserialized from $json", e1))
            null
        }
    } else {
        ErrorReporter.report(Exception("$type cannot be deserialized from $json", e))
        null
    }
}
