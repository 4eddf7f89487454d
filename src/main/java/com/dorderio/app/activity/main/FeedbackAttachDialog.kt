/*
 * Wires the two answers of the attach-log prompt to DesignEditorActivity.sendFeedback, so either
 * answer sends the report and only the final log argument differs, null or the file.
 */
package com.dorderio.app.activity.main

import com.dorderio.core.util.DialogBuilder
import com.fluer.app.R
import java.io.File
import org.json.JSONObject

internal object FeedbackAttachDialog {
    /**
     * Yes attaches the log; no sends the same report without it.
     */
    operator fun invoke(logFile: File, activity: DesignEditorActivity, reason: String, joData: JSONObject, pageId: Long, error: String, builder: DialogBuilder) {
        // Both lambdas capture the report arguments, so whichever button is pressed later still
        // sends the data given here.
        builder.positiveButton(R.string.yes) { sendReportWithLog(activity, reason, joData, pageId, error, logFile) }
        builder.negativeButton(R.string.no) { sendReportWithoutLog(activity, reason, joData, pageId, error) }
    }

    private fun sendReportWithoutLog(activity: DesignEditorActivity, reason: String, joData: JSONObject, pageId: Long, error: String) {
        DesignEditorActivity.sendFeedback(activity, reason, joData, pageId, error, null)
    }

    /**
     * Not private because small logs skip the prompt and ShowFeedbackLogSender calls this
     * directly.
     */
    fun sendReportWithLog(activity: DesignEditorActivity, reason: String, joData: JSONObject, pageId: Long, error: String, logFile: File) {
        DesignEditorActivity.sendFeedback(activity, reason, joData, pageId, error, logFile)
    }
}
