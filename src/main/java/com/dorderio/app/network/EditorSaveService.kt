/*
 * Shows and updates the notification for saving a design editor project, based on intents that
 * arrive directly or inside bus events, and on the app being killed. handleIntent works out the
 * project id and project, then handleSaveResult picks one notification: cleared, progress, discard
 * confirmation, a local-storage warning or a save error. Three flags kept through prefs()
 * (showingFailure, showingProgress, killedBeforeSuccessfulSave) carry state between calls and
 * decide which branch runs. When the task is removed, showSaveOutcome turns a shown progress or
 * failure into a "terrible failure" notice. Notification actions send intents back to this service
 * with discard, confirm or cancel extras, or open DesignEditorActivity.
 */
package com.dorderio.app.network

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.webkit.WebView
import androidx.core.app.NotificationCompat
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.Project
import com.dorderio.app.utilities.projectOf
import com.dorderio.app.utilities.registerEvents
import com.dorderio.app.utilities.unregisterEvents
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.core.base.getFlag
import com.dorderio.core.base.prefs
import com.dorderio.core.base.resFormat
import com.dorderio.core.base.resString
import com.dorderio.core.base.setFlag
import com.dorderio.core.util.DateSerialization
import com.dorderio.core.util.addAction
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.log
import com.dorderio.core.util.logStackTrace
import com.dorderio.core.util.pendingIntentFlags
import com.dorderio.core.util.reorderToFront
import com.dorderio.core.util.reportException
import com.dorderio.core.util.reportMessage
import com.dorderio.core.util.singleTop
import com.fluer.app.R
import java.util.Date
import java.util.UUID
import java.util.concurrent.CancellationException

class EditorSaveService : NotificationService() {
    override val isInProgress = false

    /**
     * Starts as this object's toString() so later checks can tell when no real project id was ever
     * set. In that case the editor intent carries a null argProjectId and no Edit action is added.
     */
    private var projectId: String = toString()

    private var webView: WebView? = null

    private var project: Project? = null

    override fun handleIntent(intent: Intent) {
        // The "item" extra wins, then the last edited id in usagePrefs, then the current projectId
        // as the default. The non-null assertion throws if that lookup yields null.
        projectId = intent.getStringExtra("item") ?: usagePrefs.getString("prefsKeyLastEditedDesignProject", projectId)!!

        // An intent without a project keeps the one from an earlier call.
        project = projectOf(intent) ?: project

        // Missing extras become "" and false. An intent with no extras therefore matches no
        // earlier branch of handleSaveResult and ends in the progress notification.
        handleSaveResult(
            intent.getStringExtra(EXTRA_ERROR_TITLE) ?: "",
            intent.getStringExtra(EXTRA_ERROR_MESSAGE) ?: "",
            intent.getBooleanExtra(EXTRA_SAVED, false),
            intent.getBooleanExtra(EXTRA_STORED_LOCALLY, false),
            intent.getBooleanExtra(EXTRA_KILLED, false),
            intent.getBooleanExtra(EXTRA_CANCEL, false),
            intent.getBooleanExtra(EXTRA_CONFIRM_DISCARD, false),
            intent.getBooleanExtra(EXTRA_DISCARD, false)
        )
    }

    override fun onAppKilled() {
        // Uses the same fallback as handleIntent, since no intent comes with a kill.
        projectId = usagePrefs.getString("prefsKeyLastEditedDesignProject", projectId)!!

        log("App was killed, project $projectId")

        showSaveOutcome()
    }

    fun setWebView(_webView: WebView?) {
        webView = _webView
    }

    /**
     * These flags are read and written through getFlag/setFlag on prefs() rather than held in
     * fields, so every access goes to that store.
     */
    private var showingFailure: Boolean
        get() = getFlag(prefs(), PREF_SHOWING_FAILURE)
        set(value) { setFlag(prefs(), PREF_SHOWING_FAILURE, value) }
    private var showingProgress: Boolean
        get() = getFlag(prefs(), PREF_SHOWING_PROGRESS)
        set(value) { setFlag(prefs(), PREF_SHOWING_PROGRESS, value) }
    private var killedBeforeSuccessfulSave: Boolean
        get() = getFlag(prefs(), PREF_KILLED_BEFORE_SUCCESSFUL_SAVE)
        set(value) { setFlag(prefs(), PREF_KILLED_BEFORE_SUCCESSFUL_SAVE, value) }

    /**
     * Falls back to the stored last edited name. Any failure except cancellation is logged and
     * gives null, and callers then use a generic string.
     */
    private val projectTitle: String?
        get() = project?.title ?: try {
            usagePrefs.getString("prefsKeyLastEditedProjectName", null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            logStackTrace(6, e)
            null
        }

    /**
     * Each read builds a new PendingIntent keyed by a fresh random UUID. Its CONFIRM_DISCARD extra
     * sends handleSaveResult into the confirmation branch.
     */
    private val confirmDiscardIntent
        get() =
            pendingIntent(
                UUID.randomUUID().toString(),
                createIntent(this, EditorSaveService::class.java, EXTRA_CONFIRM_DISCARD to true)
            )

    /**
     * CANCEL sends handleSaveResult into its first branch, where DISCARD adds the reports before
     * the notification is cancelled.
     */
    private val discardIntent
        get() =
            pendingIntent(
                UUID.randomUUID().toString(),
                createIntent(this, EditorSaveService::class.java, EXTRA_DISCARD to true, EXTRA_CANCEL to true)
            )

    /**
     * The request code comes from notificationId(projectId), so each project keeps its own slot.
     * The flags bring an existing editor to the front instead of stacking a new one.
     */
    private val saveIntent
        get() =
            PendingIntent.getActivity(
                this,
                NotificationService.notificationId(projectId),
                createIntent(
                    this,
                    DesignEditorActivity::class.java,
                    "argProjectId" to (if (projectId != toString()) projectId else null),
                    "argProjectIsPdf" to (project?.isPdf == true),
                    "FROM_ERROR_NOTIFICATION" to true
                ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
                pendingIntentFlags()
            )

    /**
     * Branches are checked in order and only the first match runs. Since && binds tighter than ||,
     * the first condition also catches any error that arrives after a kill was recorded.
     */
    fun handleSaveResult(
        errorTitle: String,
        errorMessage: String,
        isSaved: Boolean,
        isStoredLocally: Boolean,
        isKilled: Boolean,
        isCancel: Boolean,
        isConfirmDiscard: Boolean,
        isDiscard: Boolean
    ) {
        if (isSaved)
            // Done before the branch choice, so a saved result cannot take the kill-related paths.
            killedBeforeSuccessfulSave = false

        when {
            isSaved || isKilled || isCancel || killedBeforeSuccessfulSave && errorMessage.isNotEmpty() -> {
                // Example: a kill while the error notification is up, or an error after a recorded
                // kill, means the work is reported as discarded.
                if (isKilled && showingFailure || killedBeforeSuccessfulSave && errorMessage.isNotEmpty()) {
                    log("Editor was killed, project $projectId")
                    showSaveOutcome(true)
                } else if (isKilled && showingProgress) {
                    // A kill during progress is recorded and the progress stays up. A later
                    // non-empty error message then takes the discarded path above.
                    killedBeforeSuccessfulSave = true

                    notifyProgress(projectId, projectTitle ?: resString(R.string.the_project), indeterminate = true)
                } else {
                    webView = null
                    showingFailure = false
                    showingProgress = false
                    // A kill while nothing was shown still sets the flag, so a later error is
                    // reported as discarded work.
                    killedBeforeSuccessfulSave = isKilled

                    if (isDiscard) {
                        reportException(Exception("User chose to discard work on project after saving issue"))
                        // The last-modified date is included only when a project is known.
                        // Otherwise the interpolation prints "null".
                        reportMessage("User chose to discard work on project $projectId last modified ${project?.let { p -> DateSerialization.dateFormat.format(Date(p.lastModified)) } }")
                    }

                    cancelNotification(projectId, true)
                }
            }
            // Asks for confirmation. Swiping the question away fires confirmDiscardIntent, which
            // posts the question again.
            isConfirmDiscard -> {
                showingFailure = true
                showingProgress = false
                BusEvent("cmdNotifyEditorSaveServiceActive", this).post()

                // A Discard action confirms through discardIntent, and a Save action reopens the
                // editor.
                notify(null, projectId, resString(R.string.are_you_sure_q), autoCancel = true) {
                    it.setStyle(
                        NotificationCompat.BigTextStyle()
                        .setBigContentTitle(resString(R.string.are_you_sure_q))
                        .bigText(resFormat(R.string.do_you_really_want_to_discard_your_recent_work_on_s_q, projectTitle ?: resString(R.string.app_name_full)))
                    )

                    it.setDeleteIntent(confirmDiscardIntent)

                    it.addAction(R.drawable.ic_close_24dp, R.string.discard, discardIntent)
                    it.addAction(R.drawable.ic_save_24dp, R.string.save, saveIntent)
                }
            }
            // A local copy exists, so only the message is shown: no actions, and the failure flag
            // is cleared.
            isStoredLocally && errorMessage.isNotEmpty() -> {
                showingFailure = false
                showingProgress = false
                BusEvent("cmdNotifyEditorSaveServiceActive", this).post()

                val notificationTitle = errorTitle.ifEmpty { resString(R.string.we_are_having_trouble_saving_your_project) }

                notifyMessage(projectId, notificationTitle) {
                    it.setStyle(
                        NotificationCompat.BigTextStyle()
                        .setBigContentTitle(notificationTitle)
                        .bigText(errorMessage)
                    )
                }
            }
            // A general save error. Swiping it away or tapping Discard leads to the confirmation
            // question rather than discarding at once, while tapping the body or Save opens the
            // editor.
            errorMessage.isNotEmpty() -> {
                showingFailure = true
                showingProgress = false
                BusEvent("cmdNotifyEditorSaveServiceActive", this).post()

                val notificationTitle = errorTitle.ifEmpty { resString(R.string.we_are_having_trouble_saving_your_project) }
                // Each read of these properties makes a new PendingIntent, so they are taken once
                // and shared by the delete intent and the actions.
                val cancelIntent = confirmDiscardIntent
                val editIntent = saveIntent

                notify(null, projectId, notificationTitle, contentIntent = editIntent, autoCancel = true) {
                    it.setStyle(
                        NotificationCompat.BigTextStyle()
                        .setBigContentTitle(notificationTitle)
                        .bigText(errorMessage)
                    )

                    it.setDeleteIntent(cancelIntent)

                    it.addAction(R.drawable.ic_close_24dp, R.string.discard, cancelIntent)
                    it.addAction(R.drawable.ic_save_24dp, R.string.save, editIntent)
                }
            }
            else -> {
                // Reached when nothing else applies, including an intent with no extras.
                showingFailure = false
                showingProgress = true
                BusEvent("cmdNotifyEditorSaveServiceActive", this).post()

                notifyProgress(projectId, projectTitle ?: resString(R.string.the_project), indeterminate = true)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Bus registration and its cleanup in onDestroy run only above API 30. On older versions
        // onEventMainThread gets nothing.
        if (Build.VERSION.SDK_INT > 30)
            registerEvents(this)
    }

    override fun onDestroy() {
        if (Build.VERSION.SDK_INT > 30) {
            webView = null

            unregisterEvents(this)
        }

        super.onDestroy()
    }

    /**
     * The cast throws if the event data is not an Intent.
     */
    fun onEventMainThread(event: BusEvent) {
        when (event.command) {
            "cmdNotifyEditorSaveService" -> handleIntent(event.data as Intent)
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        // Removing the task from recents is treated like the app being killed.
        onAppKilled()
    }

    /**
     * The default takes showingFailure at call time. Shown failures become a "discarded" notice,
     * shown progress becomes a "might have been discarded" notice, and otherwise the notification
     * is cleared.
     */
    private fun showSaveOutcome(afterError: Boolean = showingFailure) {
        webView = null

        // Carries only CANCEL, so handleSaveResult resets the flags and cancels the notification,
        // because a cancel without a kill and without an error message reaches the reset path.
        val dismissIntent =
            pendingIntent(
                UUID.randomUUID().toString(),
                createIntent(this, EditorSaveService::class.java, EXTRA_CANCEL to true)
            )

        if (afterError) {
            showingFailure = true
            showingProgress = false

            notify(null, projectId, resString(R.string.terrible_failure), contentIntent = dismissIntent) {
                it.setStyle(
                    NotificationCompat.BigTextStyle()
                    .setBigContentTitle(resString(R.string.terrible_failure))
                    .bigText(resFormat(R.string.your_recent_work_on_s1_was_discarded_because_s2_was_stopped, projectTitle ?: resString(R.string.the_project), resString(R.string.app_name_full)))
                )

                it.setDeleteIntent(dismissIntent)
            }
        } else if (showingProgress) {
            showingFailure = true
            showingProgress = false

            val requestCode = NotificationService.notificationId(projectId)
            val editIntent = createIntent(
                this,
                DesignEditorActivity::class.java,
                "argProjectId" to (if (projectId != toString()) projectId else null),
                "argProjectIsPdf" to (project?.isPdf == true),
                "FROM_ERROR_NOTIFICATION" to true
            )
            editIntent.singleTop()
            editIntent.reorderToFront()
            val contentIntent = PendingIntent.getActivity(this, requestCode, editIntent, pendingIntentFlags())

            notify(null, projectId, resString(R.string.terrible_failure), contentIntent = contentIntent) {
                it.setStyle(
                    NotificationCompat.BigTextStyle()
                    .setBigContentTitle(resString(R.string.terrible_failure))
                    .bigText(resFormat(R.string.your_recent_work_on_s1_might_have_been_discarded_because_s2_was_suddenly_stopped, projectTitle ?: resString(R.string.the_project), resString(R.string.app_name_full)))
                )

                it.setDeleteIntent(dismissIntent)

                // The Edit action is offered only when a real project id is known.
                if (projectId != toString())
                    it.addAction(R.drawable.ic_edit_24dp, R.string.edit, contentIntent)
            }
        } else {
            showingFailure = false

            cancelNotification(projectId, true)
        }
    }

    override val title: String get() = resString(R.string.saving)

    companion object {
        const val EXTRA_ERROR_TITLE = "ERROR_TITLE"
        const val EXTRA_ERROR_MESSAGE = "ERROR_MESSAGE"
        const val EXTRA_SAVED = "SAVED"
        const val EXTRA_STORED_LOCALLY = "STORED_LOCALLY"
        const val EXTRA_KILLED = "KILLED"
        const val EXTRA_CANCEL = "CANCEL"
        const val EXTRA_CONFIRM_DISCARD = "CONFIRM_DISCARD"
        const val EXTRA_DISCARD = "DISCARD"

        private const val PREF_SHOWING_FAILURE = "EditorSaveService_showingFailure"
        private const val PREF_SHOWING_PROGRESS = "EditorSaveService_showingProgress"
        private const val PREF_KILLED_BEFORE_SUCCESSFUL_SAVE = "EditorSaveService_killedBeforeSuccessfulSave"

        // True only while this class's name is in NotificationService.runningServices.
        val isRunning get() = EditorSaveService::class.java.name in NotificationService.runningServices
    }
}
