/*
 * Declares the PDF editing hooks a host screen calls, with defaults that stand for an editor that
 * is not available: not ready, not showing, not editable, no changes, no exports, and null from
 * every file operation. getDocument is the only member without a body, so every implementation
 * must supply it. Most hooks are extensions on Context, ActivityFragmentHost or View, so callers
 * need one of those as receiver.
 */
package com.dorderio.app.utilities

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import com.dorderio.app.model.Project
import com.dorderio.core.base.ActivityFragmentHost
import java.io.File

interface PdfEditor {

    suspend fun Context.initPspdfKit(blocking: Boolean = false): Boolean = false

    /**
     * By default this reports not initialized by returning false. It still calls back with true
     * when asked to run the callback for an already-initialized state, and otherwise never calls
     * it.
     */
    fun Context.ensurePspdfKit(
        executeCallbackIfAlreadyInitialized: Boolean,
        callback: (initialized: Boolean) -> Unit
    ): Boolean {
        if (executeCallbackIfAlreadyInitialized)
            callback(true)
        return false
    }

    fun isReady() = false

    /**
     * The default runs the callback immediately instead of waiting for any readiness.
     */
    fun ActivityFragmentHost.onReady(callback: () -> Unit) {
        callback()
    }

    suspend fun Context.getDocument(
        pdf: File,
        password: String,
        forEditing: Boolean = false
    ): PdfDocument2?

    fun isShowing(): Boolean = false

    fun ActivityFragmentHost.canExport(): Boolean = false

    fun ActivityFragmentHost.onAttach() {}

    fun ActivityFragmentHost.release(fromOnDestroy: Boolean) {}

    fun ActivityFragmentHost.dismiss() {}

    fun isEditable() = false

    fun ActivityFragmentHost.onPageChanged(page: Int) {}

    fun ActivityFragmentHost.onStop() {}

    fun hasChanges() = false

    fun <T : ActivityFragmentHost> T.reloadDocument(
        project: Project, documentDirty: Boolean,
        container: Int, toolbarCoordinatorId: Int, inspectorCoordinatorId: Int, formEditingId: Int,
        searchId: Int, outlineId: Int, pagesId: Int, audioId: Int, reload: (host: T) -> Unit
    ) {}

    /**
     * The default returns null, meaning no copy was made.
     */
    suspend fun Context.copyFile(file: File, overwriteExistingFile: Boolean): File? = null

    /**
     * The default ignores every flag and returns null, so callers must handle a missing output
     * file.
     */
    suspend fun Context.processPdf(
        pdf: File,
        password: String,
        project: Project?,
        newPassword: String?,
        setPassword: Boolean,
        unlock: Boolean,
        secure: Boolean,
        flattenAnnotations: Boolean,
        flattenRedactions: Boolean,
        flattenForms: Boolean,
        pages: IntArray?,
        forExport: Boolean,
        forSharing: Boolean,
        forConversion: Boolean,
        forImport: Boolean,
        prefs: SharedPreferences
    ): File? = null

    fun View.openPage(
        project: Project,
        page: Int,
        progress: View?
    ) {}

    fun reset() {}

    fun ActivityFragmentHost.shareProject(project: Project, view: View, via: String) {}
}
