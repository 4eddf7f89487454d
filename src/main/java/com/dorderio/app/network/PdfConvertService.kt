/*
 * Runs a user-chosen conversion on an uploaded PDF. handleIntent reads the file and action from
 * the intent's extras, records the url as in flight, shows an indeterminate progress notification,
 * and hands off to HandleUploadedPdf.run on the service scope along with the PDF's page count. The
 * other public methods post outcome notifications, each tagged with a FileAction name under
 * EXTRA_FILE_ACTION. finishProcessing drops a url and stops the service once no url is left.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.dorderio.app.model.FileAction
import com.dorderio.app.utilities.ExportFormat
import com.dorderio.app.utilities.pdfPageCount
import com.dorderio.app.utilities.userPrefs
import com.dorderio.core.base.localizedString
import com.fluer.app.R
import java.io.File
import kotlinx.coroutines.launch

/**
 * Takes an uploaded PDF ("path", "url", "name" extras) through the conversion the user asked for
 * ("argAction", a name of [Action]): see HandleUploadedPdf.
 */
class PdfConvertService : NotificationService() {
    enum class Action {
        SPLIT_PDF, MERGE_PDF, SHRINK_PDF, PDF_TO_DOC, PDF_TO_JPG, PDF_TO_PNG;

        fun title(): String = localizedString(when (this) {
            SPLIT_PDF -> R.string.split_pdf
            MERGE_PDF -> R.string.merge_pdf
            SHRINK_PDF -> R.string.shrink_pdf
            PDF_TO_DOC -> R.string.pdf_to_doc
            PDF_TO_JPG -> R.string.pdf_to_jpg
            PDF_TO_PNG -> R.string.pdf_to_png
        })

        /**
         * Split, merge and shrink each map to their own FileAction, while the three format
         * conversions (DOC, JPG, PNG) all share CONVERT.
         */
        fun fileAction(): FileAction = when (this) {
            SPLIT_PDF -> FileAction.SPLIT
            MERGE_PDF -> FileAction.MERGE
            SHRINK_PDF -> FileAction.SHRINK
            else -> FileAction.CONVERT
        }

        fun exportFormat(): ExportFormat? = when (this) {
            SPLIT_PDF, MERGE_PDF -> ExportFormat.PDF
            SHRINK_PDF -> ExportFormat.SMALL_PDF
            PDF_TO_DOC -> ExportFormat.DOC
            PDF_TO_JPG -> ExportFormat.JPG
            PDF_TO_PNG -> ExportFormat.PNG
        }
    }

    /**
     * Holds the urls being converted, so the service counts as busy while any remain. Because it
     * is a set, the same url started twice is held once, and a single finishProcessing clears
     * both.
     */
    private val processing = mutableSetOf<String>()

    override val isInProgress: Boolean get() = processing.isNotEmpty()
    override val title: String get() = localizedString(R.string.getting_ready)

    /** Whether progress is shown while a file is being prepared. */
    var showProgress = true

    /** The name of the app or screen the file came from. */
    var sourceName: String? = null

    override fun handleIntent(intent: Intent) {
        // A missing path or action returns before anything is recorded. The url falls back to the
        // path, and the name falls back to the file's name.
        val path = intent.getStringExtra("path") ?: return
        val url = intent.getStringExtra("url") ?: path
        val name = intent.getStringExtra("name") ?: File(path).name
        val action = Action.valueOf(intent.getStringExtra("argAction") ?: return)
        sourceName = intent.getStringExtra("source")
        // The url is added before the coroutine starts, so isInProgress is already true while the
        // run works. Each url must later be removed through finishProcessing, or the service never
        // stops.
        processing += url
        if (showProgress) notifyProgress(path, name, indeterminate = true)
        scope.launch {
            // The page count is read inside the coroutine, then passed to the run together with
            // the original intent.
            HandleUploadedPdf.run(this@PdfConvertService, intent, path, action, pdfPageCount(File(path)), url, name)
        }
    }

    /** The conversion runs on the server's new PDF service unless the user's settings turned it off. */
    fun usesNewPdfService(): Boolean = userPrefs().getBoolean("prefsKeyUsesNewPdfService", true)

    /**
     * The old service's check before a conversion: a file that is gone or unreadable ends here with an
     * error notification (true).
     */
    fun handledBeforeConversion(showProgress: Boolean, pageCount: Int, url: String, file: File, sourceName: String?, requestCode: Int): Boolean {
        // Returns false, so the conversion goes on, only when the file exists and has at least one
        // page. For example, an existing file that reports 0 pages still ends here with the
        // upload-again error.
        if (file.exists() && pageCount > 0) return false
        if (showProgress) removeNotification(file.path)
        notifyError(null, url, localizedString(R.string.please_upload_the_file_again), R.string.the_selected_file_seems_to_be_missing, FileAction.UPLOAD_AGAIN)
        finishProcessing(url, false)
        return true
    }

    fun removeNotification(path: String) = cancelNotification(path, notify = false)

    fun finishProcessing(url: String, success: Boolean) {
        processing -= url
        // Stopping waits until every recorded url has finished, not just this one.
        if (!isInProgress) stopSelf()
    }

    fun notifyActionRequired(
        url: String,
        title: String,
        fileAction: FileAction,
        contentIntent: PendingIntent?,
        requiresUserAction: Boolean,
        build: (NotificationCompat.Builder) -> Unit
    ) = notify(null, url, title, contentIntent = contentIntent, autoCancel = true) {
        it.extras.putString(EXTRA_FILE_ACTION, fileAction.name)
        // The notification stays ongoing, so it can't be swiped away, while requiresUserAction is
        // true.
        it.setOngoing(requiresUserAction)
        build(it)
    }

    /**
     * The file name is used as the title, with a generic failure text when no name is given. The
     * intent, if any, becomes the tap target.
     */
    fun notifyFailure(intent: Intent?, url: String, message: String, name: String?, fileAction: FileAction) =
        notify(null, url, name ?: localizedString(R.string.we_could_not_process_your_request_at_this_time),
            contentIntent = intent?.let { pendingIntent(url, it) }, autoCancel = true) {
            it.extras.putString(EXTRA_FILE_ACTION, fileAction.name)
            it.setStyle(NotificationCompat.BigTextStyle().bigText(message)).setContentText(message)
        }

    fun notifyError(intent: Intent?, url: String, message: String, titleRes: Int, fileAction: FileAction) =
        notify(null, url, localizedString(titleRes), contentIntent = intent?.let { pendingIntent(url, it) }, autoCancel = true) {
            it.extras.putString(EXTRA_FILE_ACTION, fileAction.name)
            it.setStyle(NotificationCompat.BigTextStyle().bigText(message)).setContentText(message)
        }

    companion object {
        /**
         * Key in the notification extras that holds the FileAction name.
         */
        const val EXTRA_FILE_ACTION = "fileAction"
    }
}
