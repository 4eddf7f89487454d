/*
 * Writes the log JSON string to a temp file and sends it with a feedback report, asking the user
 * first only when the file is larger than half a megabyte. The file write runs in the caller's
 * coroutine context, while the dialog and the send switch to mainDispatcher.
 */
package com.dorderio.app.activity.main

import android.text.format.Formatter
import com.dorderio.app.utilities.fileSizeMb
import com.dorderio.app.utilities.writeTempFile
import com.dorderio.core.base.formatStringRes
import com.dorderio.core.base.getStringRes
import com.dorderio.core.util.DialogHelper
import com.dorderio.core.util.mainDispatcher
import com.fluer.app.R
import kotlinx.coroutines.withContext
import org.json.JSONObject

@Suppress("BlockingMethodInNonBlockingContext")
internal suspend fun DesignEditorActivity.sendFeedbackLog(logJsonString: String, reason: String, joData: JSONObject, pageId: Long, error: String) {
    val logFile = writeTempFile(logJsonString, "html")
    // Computed before the branch but used only in the prompt text.
    val sizeString = Formatter.formatShortFileSize(this, logFile.length())

    // Large logs are only attached once the user agrees to the extra size
    if (fileSizeMb(logFile) > 0.5) {
        // The alert's builder callback hands the builder to FeedbackAttachDialog, which adds the
        // yes and no buttons.
        withContext(mainDispatcher) {
            DialogHelper.show(
                DialogHelper.createAlert(
                    this@sendFeedbackLog,
                    formatStringRes(R.string.would_you_like_to_attach_the_design_info_incurring_s_q, sizeString),
                    getStringRes(R.string.attach_design_info_q)
                ) { FeedbackAttachDialog(logFile, this@sendFeedbackLog, reason, joData, pageId, error, it) }
            )
        }
    }
    else {
        // For example, when fileSizeMb returns 0.3, the log is attached without asking.
        withContext(mainDispatcher) {
            FeedbackAttachDialog.sendReportWithLog(this@sendFeedbackLog, reason, joData, pageId, error, logFile)
        }
    }
}
