/*
 * Reads a page's file and passes its content, the version and the page to restoreVersionBlock
 * through the holder's withHolder. Cancellation is rethrown so that coroutine cancellation still
 * propagates. Any other failure is reported with the version, the project and the design id
 * instead of being thrown.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.DesignPage
import com.dorderio.core.util.CoroutineScopeHolder
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.readStream
import com.dorderio.core.util.withHolder
import java.io.FileInputStream
import java.util.concurrent.CancellationException

suspend fun DesignEditorActivity.restoreHistoryVersion(
    holder: CoroutineScopeHolder<DesignEditorActivity>,
    page: DesignPage,
    version: Int
) {
    try {
        // A failed read skips restoreVersionBlock entirely.
        val content = FileInputStream(page.file).readStream()
        holder.withHolder { restoreVersionBlock(version, content, page) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        ErrorReporter.report(
            throwable = Exception(
                "Unable to restore version $version for project ${currentProject} (ID $projectId) and design ${page.id}",
                e
            )
        )
    }
}
