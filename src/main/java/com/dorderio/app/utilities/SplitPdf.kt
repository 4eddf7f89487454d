package com.dorderio.app.utilities

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.dorderio.app.model.Project
import com.dorderio.core.util.ioContext
import java.io.File
import kotlinx.coroutines.withContext
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument

/** The number of pages of a PDF file, 0 when it can't be read. */
suspend fun pdfPageCount(file: File): Int = withContext(ioContext) {
    try { Loader.loadPDF(file).use { it.numberOfPages } } catch (e: Exception) { 0 }
}

/**
 * Writes the pages [pageIndices] (0-based) of [file] to a new PDF at [savePath]; null when the file
 * can't be read or written.
 */
suspend fun splitPdf(
    context: Context,
    file: File,
    savePath: String,
    project: Project,
    pageIndices: IntArray,
    prefs: SharedPreferences
): File? = withContext(ioContext) {
    try {
        Loader.loadPDF(file).use { source ->
            PDDocument().use { part ->
                for (i in pageIndices) part.importPage(source.getPage(i))
                File(savePath).also { part.save(it) }
            }
        }
    } catch (e: Exception) {
        Log.w("splitPdf", "Could not split ${file.path} for ${project.title()}", e)
        null
    }
}
