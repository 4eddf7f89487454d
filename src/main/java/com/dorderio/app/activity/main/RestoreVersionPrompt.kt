/*
 * Asks the user whether to restore unsaved changes from a stored version of a design page.
 * Restoring increments the activity's history version, sends the version JSON to the web bridge,
 * and stores that history version under a per-page preference key. Discarding deletes the version
 * draft, deletes the page file on the IO dispatcher and removes the same key. When
 * showDialogWithKeys returns a non-null answer, the page id is added to discardedPageIds.
 */
package com.dorderio.app.activity.main

import androidx.lifecycle.lifecycleScope
import com.dorderio.app.model.DesignPage
import com.dorderio.app.utilities.usagePrefs
import com.dorderio.app.utilities.test.editor
import com.dorderio.core.base.remove
import com.dorderio.core.base.set
import com.dorderio.core.util.DialogHelper
import com.dorderio.core.util.ioDispatcher
import com.dorderio.core.util.log
import com.dorderio.core.util.logWarning
import com.fluer.app.R
import kotlinx.coroutines.launch
import org.json.JSONObject

internal fun DesignEditorActivity.promptRestoreVersion(activity: DesignEditorActivity, version: Int, versionJson: String, page: DesignPage) {
    clearPendingRestore()

    val answer = DialogHelper.showDialogWithKeys(
        DialogHelper.createDialog(
            this,
            R.string.this_design_has_unsaved_changes_from_the_last_time_you_worked_on_it_etc,
            R.string.restore_previous_changes_q
        ) {
            positiveButton(R.string.restore_changes) {
                log("Restoring version $version")
                activity.historyVersion++

                val toRestore = JSONObject.quote(versionJson)

                webView?.callBridge("history", "restore", toRestore)

                usagePrefs.set("prefsKeyLatestVersionStoredForId_${page.id}", activity.historyVersion.toLong())
            }
            negativeButton(R.string.discard) {
                logWarning("User requested to discard version $version")
                activity.deleteVersionDraft(page, true)
                activity.lifecycleScope.launch(ioDispatcher) {
                    @Suppress("BlockingMethodInNonBlockingContext")
                    discardPageFile(page)
                }
                usagePrefs.remove("prefsKeyLatestVersionStoredForId_${page.id}")
            }
        },
        editor.button.restore.key, editor.button.discard.key
    )

    if (answer != null)
        discardedPageIds += page.id
}
