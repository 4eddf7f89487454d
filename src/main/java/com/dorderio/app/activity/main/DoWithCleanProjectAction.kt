/*
 * Dispatches a post-save editor action to its next step: export or print screens, proof checks,
 * scheduling, page ordering, resizing, viewing, recreating the activity or replaying a deferred
 * event. invoke first awaits the save, then branches on the action. Most branches read project,
 * page and restriction state from the activity and pass it on as intent or fragment arguments. The
 * companion helpers hold the print-order and page-order steps, so they can also be run later, such
 * as from the scheduled task below. Failures other than cancellation are logged and swallowed.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.AppConfig
import com.dorderio.app.DialogScreen
import com.dorderio.app.Screen
import com.dorderio.app.activity.ResizeActivity
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.ExportFlow
import com.dorderio.app.model.cacheProject
import com.dorderio.app.network.Format
import com.dorderio.app.ui.compose.editor.EditorBottomBarAction
import com.dorderio.app.utilities.App
import com.dorderio.app.utilities.ensureSaved
import com.dorderio.app.utilities.sharesToWattpad
import com.dorderio.app.utilities.showErrorMessage
import com.dorderio.core.base.TaskScheduler
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.logException
import com.dorderio.core.util.requireArgs
import com.dorderio.core.util.toJsonString
import com.dorderio.core.util.withArgs
import com.fluer.app.R
import kotlinx.coroutines.flow.update
import org.json.JSONObject
import java.util.concurrent.CancellationException

/**
 * Runs [action] on the editor's project once [ensureSaved] reports success.
 */
internal class DoWithCleanProjectAction(
    private val activity: DesignEditorActivity,
    private val action: DesignEditorActivity.ActionOnSave
) {
    suspend operator fun invoke() {
        // Nothing runs unless the save succeeds, and the try wraps only the dispatch, so errors
        // from ensureSaved itself are not caught here.
        if (activity.ensureSaved()) try { when (action) {
            DesignEditorActivity.ActionOnSave.SHARE, DesignEditorActivity.ActionOnSave.DOWNLOAD, DesignEditorActivity.ActionOnSave.CONVERT, DesignEditorActivity.ActionOnSave.PRINT -> {
                // A share goes to the dedicated share target only when that share setting is on
                // and Format.isShareable rejects the project's restriction flag; a missing project
                // counts as unrestricted.
                if (action == DesignEditorActivity.ActionOnSave.SHARE && sharesToWattpad() && !Format.isShareable(activity.currentProject?.isFormatRestricted == true)) {
                    activity.shareWith(App.WATTPAD)
                } else {
                    // This relies on these four action names matching ExportFlow constants; any
                    // other name would throw IllegalArgumentException, which the catch below logs.
                    val flow = ExportFlow.valueOf(action.name)
                    // The source is marked before the project check, so it is set even when there
                    // is no project and the branch returns.
                    flow.markSource("editor")
                    val item = activity.currentProject ?: return

                    // isPrintable has three states: true opens ordering with every page index (3
                    // pages give [0, 1, 2]), null triggers a lookup, and false falls through to
                    // the generic export screen.
                    if (flow == ExportFlow.PRINT && item.isPrintable == true) {
                        activity.startActivityForResult(
                            activity.intentFor<OrderPrintActivity>(
                                "argProject" to item.toJson(),
                                "argPrintPages" to item.pages.indices.toList().toIntArray()
                            ),
                            9002
                        )
                    } else if (flow == ExportFlow.PRINT && item.isPrintable == null) {
                        // The lookup below is a suspending network call, so progress stays visible
                        // until it returns.
                        activity.showProgress(R.string.loading)

                        val json = activity.repository.get(
                            String.format("brand/designs/%s", item.id()),
                            apiBaseUrl = AppConfig.apiBaseUrl
                        ).body // The requested element is either an object or array

                        // The result of hideProgress gates the response handling: when it is false
                        // the response is dropped, with no caching and no error shown.
                        if (activity.hideProgress()) {
                            if (json != null) {
                                // The cast assumes an object body; an array body throws
                                // ClassCastException, which ends up logged by the catch.
                                item.isPrintable = (json as JSONObject).getBoolean("is_printable")
                                // The fetched flag is cached before finishSave runs with the same
                                // action.
                                activity.cacheProject(item, activity.projectKey, true, false)
                                activity.finishSave(action, true)
                            } else {
                                activity.showErrorMessage()
                            }
                        }
                    } else {
                        activity.startActivityForResult(
                            activity.intentFor<ExportActivity>(
                                "argExportFlow" to flow.ordinal,
                                "argProject" to item.toJson(),
                                "argEditorCurrentPage" to activity.currentPage,
                                "argPreviewUrl" to activity.previewUrl(),
                                "argRestrictions" to activity.restrictions.toString(),
                                "text" to "editor"
                            ),
                            9001
                        )
                    }
                }
            }
            // Ordering only happens when a print target is set and is delayed by 2000 ms;
            // runPrintOrder then also requires printPages.
            DesignEditorActivity.ActionOnSave.ORDER_PRINT -> activity.printTarget?.let {
                TaskScheduler.schedule(2000L) {
                    runPrintOrder(activity)
                }
            }
            DesignEditorActivity.ActionOnSave.CHECK_PROOF -> {
                if (activity.currentProject != null && activity.proof != null)
                    activity.checkProof(false)
            }
            DesignEditorActivity.ActionOnSave.CHECK_PROOF_FINAL -> {
                // The final check also needs canFinalizeProof, and it tests project rather than
                // currentProject.
                if (activity.canFinalizeProof && activity.project != null && activity.proof != null)
                    activity.checkProof(true)
            }
            DesignEditorActivity.ActionOnSave.SCHEDULE -> {
                if (activity.currentProject != null) {
                    // A single-page project schedules page 0 directly; otherwise the user picks
                    // pages in a dialog whose item key joins instanceKey with the activity's hash
                    // code.
                    if (activity.project!!.pages.size == 1) {
                        activity.startActivity(
                            activity.intentFor<SchedulePostActivity>(
                                "argProject" to activity.project!!.toJson(),
                                "index" to 0
                            )
                        )
                    } else {
                        val fragment = DialogScreen.PROJECT_PAGES_PICKER.create()
                        fragment.withArgs(
                            "argProject" to activity.project!!.toJson(),
                            "item" to activity.instanceKey + activity.hashCode(),
                            "argScheduleFlow" to true
                        )
                        activity.showDialog(fragment)
                    }
                }
            }
            DesignEditorActivity.ActionOnSave.PAGES -> if (activity.currentProject != null)
                // runPageOrder checks the project again and returns early if it is gone by then.
                activity.runOnActivity(activity) { runPageOrder(it) }
            DesignEditorActivity.ActionOnSave.RESIZE -> if (activity.currentProject != null)
                activity.startActivity(
                    activity.intentFor<ResizeActivity>(
                        "argProject" to activity.project!!.toJson(),
                        "argEditorCurrentPage" to activity.currentPage
                    )
                )
            DesignEditorActivity.ActionOnSave.VIEW -> if (activity.currentProject != null)
                activity.startActivity(
                    activity.intentFor<ViewerActivity>(
                        "argProject" to activity.project!!.toJson(),
                        "argRestrictions" to activity.restrictions.toString(),
                        "argEditing" to true
                    )
                )
            DesignEditorActivity.ActionOnSave.REOPEN -> {
                activity.recreate()
            }
            DesignEditorActivity.ActionOnSave.DEFER_EVENT -> activity.pendingEvent?.let {
                // Pending pages are re-added only after the snapshot and lock are restored, with
                // deferred set first.
                if (activity.pendingItems.isNotEmpty()) {
                    activity.applyPages(activity.pagesSnapshot)
                    activity.applyPagesLock(activity.pagesLock)
                    activity.deferred = true
                    activity.addPages(activity.pendingItems.toList())
                }

                activity.applyEvent(it)
                activity.pendingPage = null
                activity.pagesSnapshot = emptyList()
                // The lock is reset from the snapshot that was just emptied, not from pagesLock.
                activity.applyPagesLock(activity.pagesSnapshot)
            }
        } } catch (e: Throwable) {
            // Cancellation is rethrown so the caller's coroutine still stops; everything else is
            // only logged.
            if (e is CancellationException) throw e
            logException(6, e)
        }
    }

    companion object {
        /**
         * Launches print ordering for the stored printPages and passes the launching intent's
         * repair flag through. printPages is cleared after launch so the same pages aren't reused.
         * Progress is hidden in every case, including when nothing launches.
         */
        fun runPrintOrder(activity: DesignEditorActivity) {
            if (activity.currentProject != null && activity.printPages != null) {
                activity.startActivityForResult(
                    activity.intentFor<OrderPrintActivity>(
                        "argProject" to activity.project!!.toJson(),
                        "argPrintPages" to activity.printPages!!,
                        "argPrintRepairProject" to activity.intent.getBooleanExtra("argPrintRepairProject", false)
                    ),
                    9002
                )
                activity.printPages = null
            }
            activity.hideProgress()
        }

        fun runPageOrder(activity: DesignEditorActivity) {
            // The fragment is created before the project check, so it goes unused when there is no
            // project.
            val fragment = Screen.PULL_OUT_PAGE_ORDER.create()
            val project = activity.currentProject ?: return
            fragment.withArgs(
                "argProject" to project.toJson(),
                "argEditorCurrentPage" to activity.currentPage,
                "argPreviewUrl" to activity.previewUrl(),
                "argRestrictions" to activity.restrictions.toString()
            )
            if (activity.restrictedTemplate != null) {
                // The restricted template is added only when present, written straight into the
                // fragment's existing argument bundle.
                fragment.requireArgs().putString("argRestrictedTemplate", activity.restrictedTemplate!!.toJsonString())
            }
            activity.openPullOut(fragment, true)
            // The bottom bar is switched to PAGES only after the pull-out opens, and the
            // nested-scrolling lock event is sent with 200L passed to send.
            activity.bottomBarAction.update { EditorBottomBarAction.PAGES }
            BusEvent("cmdToggleNestedScrollingLock", flag = true).send(200L)
        }
    }
}
