/*
 * Classifies a failed editor save from its JSON object, JSON array or plain text, and picks a
 * recovery path. Payloads without both "origin" and "elements" take the sign-in and network path:
 * a silent re-sign-in and resave, a retry after a connection change, a support offer when there is
 * no local version, or a blocking dialog after the design is stored locally. Payloads that have
 * both fields take the shopping-cart path, which saves id pairs and shows the cart or a status
 * message. The dialog is kept in dOffline, and that reference is cleared through
 * setOfflineDialog(null) when the dialog is dismissed.
 */
package com.dorderio.app.activity.main

import com.dorderio.app.model.ExportFlow
import com.dorderio.app.network.EditorSaveService
import com.dorderio.app.network.FirestarterK
import com.dorderio.app.network.lastSignInTime
import com.dorderio.app.utilities.*
import com.dorderio.app.utilities.test.editor
import com.dorderio.core.base.*
import com.dorderio.core.util.*
import com.fluer.app.R
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException

/**
 * Handles save failures for the editor: silent sign-in recovery, connection issues, invalid saving errors,
 * shopping cart blocking, and the saving error dialog with save/exit/help options.
 */
suspend fun DesignEditorActivity.saveErrorFlow(joParams: JSONObject?, jaParams: JSONArray?, string: String?,
                                               autoSave: Boolean) {
    FirestarterK.ensureReady()
    // The error text comes from the object's "error" field first, then the whole array as text,
    // then the raw string, and is null if none of these is present.
    val error = joParams?.optStringOrNull("error") ?: jaParams?.toString() ?: string
    val networkStatus = applicationContext.getNetworkStatus()
    // Both flags come from substring matches on the status text, so they depend on the exact
    // markers that getNetworkStatus puts in its result.
    val online = networkStatus.contains("(online)")
    val slow = networkStatus.contains("(SLOW!)")
    ErrorReporter.log("NETWORK STATUS: $networkStatus")
    // A null object, a missing origin or missing elements each send the call down this path; only
    // an object with both origin and elements reaches the cart handling below.
    if (joParams == null || joParams.optStringOrNull("origin") == null || !joParams.has("elements")) {
        // Elapsed milliseconds are divided by 1000 with integer truncation, so 44 999 ms gives 44
        // and skips silent sign-in, while 45 000 ms gives 45 and tries it.
        if (System.currentTimeMillis().minus(lastSignInTime()).div(1000) >= 45 && error != null &&
            error.contains("Username could not be found")) {
            val (silentlyAuthenticated, company) = trySilentSignIn("EDITOR page: save")
            if (silentlyAuthenticated) {
                saveDesign(autoSave, "after silent sign in due to editor.page.saving.error $error")
            } else {
                dismissProgress()
                resetEditorState(this)
                logOut(LogOutFlow.SILENT, company = company)
            }
            return
        }
        // A retry happens only when the device is online, not slow, and the status text differs
        // from lastNetworkStatus.
        if (online && !slow && networkStatus != lastNetworkStatus()) {
            retrySave(autoSave, "after connection related editor.page.saving.error")
            return
        }
        // A negative local version means nothing can be recovered from the device, so a support
        // offer is made with one callback that clears editor state and one that reports the error.
        if (localVersion() < 0) {
            offerSupport(
                "saving_issue",
                str(R.string.terrible_failure),
                { resetEditorState(this) },
                {
                    reportSavingIssue(this@saveErrorFlow, error)
                }
            )
            return
        }
        // The network counts as always available only if it is online now and was online at
        // initialNetworkStatus; it counts as ever slow if either reading was slow.
        val networkAlwaysAvailable = online && this.initialNetworkStatus.contains("(online)")
        val networkEverSlow = slow || this.initialNetworkStatus.contains("(SLOW!)")
        // Storing the design runs on the background dispatcher, and its Boolean result picks the
        // message and decides whether the dialog gets an Exit button.
        val informDesignStoredLocally = withContext(backgroundDispatcher()) { storeDesignLocally() }
        closeSupportPopups()
        setUnsavedChanges(true)
        val savingErrorTitle = str(if (networkAlwaysAvailable && !networkEverSlow) R.string.we_are_having_trouble_saving_your_project else R.string.you_have_lost_your_internet_connection)
        // When storing failed, advice goes between the two fixed sentences. For example, on a
        // steady, fast Wi-Fi where isInternetAvailable is false, the Wi-Fi check advice is used;
        // when the network was not always available, the advice is empty.
        val msg = if (informDesignStoredLocally) str(R.string.but_your_design_was_successfully_stored_locally_on_your_device_etc) else
            str(R.string.do_not_close_the_app_etc) + '\n' + when {
                !networkAlwaysAvailable -> ""
                networkEverSlow -> str(R.string.we_strongly_advice_against_using_edge_or_gprs) + ' ' +
                        str(R.string.please_connect_to_a_wifi_network_etc)
                isConnectedToWifi() -> if (isInternetAvailable()) {
                    str(R.string.please_try_turning_off_any_vpns_or_proxies)
                } else {
                    str(R.string.please_confirm_your_wifi_is_working_etc)
                }
                else -> str(R.string.please_connect_to_a_wifi_network_etc)
            } + '\n' + str(R.string.finally_return_here_and_tap_save_to_prevent_losing_all_your_work)

        val dialog = DialogHelper.show(
            DialogHelper.alert(
                this,
                msg,
                savingErrorTitle,
                {
                    savingErrorDialog(informDesignStoredLocally, networkAlwaysAvailable, networkEverSlow, networkStatus, this@saveErrorFlow, error, it)
                }
            ), editor.button.save.key, editor.button.exit.key, editor.button.help.key
        )
        // Nothing is kept when no dialog is shown; otherwise the dialog cannot be cancelled, so
        // only its buttons close it.
        if (dialog != null) {
            dOffline = dialog
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.setOnDismissListener {
                onDismissed(this)
            }
        }
        // The save service receives the same title, message and local-storage flag that the dialog
        // shows.
        notifySaveService(EditorSaveService.EXTRA_ERROR_TITLE to savingErrorTitle, EditorSaveService.EXTRA_ERROR_MESSAGE to msg,
            EditorSaveService.EXTRA_STORED_LOCALLY to informDesignStoredLocally)
        if (!postponeMessages) {
            showStatusMessage(
                title = savingErrorTitle,
                message = msg,
                informedDesignStoredLocally = informDesignStoredLocally,
            )
        }
        return
    }
    if (cartItems().isEmpty()) {
        ErrorReporter.reportError(Exception("INVALID SAVING ERROR $joParams"))
        clearShoppingCart {
            clearCartAfterInvalidSavingError(this, autoSave, joParams)
        }
        return
    }
    // Id pairs from the payload are saved on the background dispatcher before the pending action
    // is examined.
    withContext(backgroundDispatcher()) { saveIdPairs(joParams) }
    val e = pendingSaveAction()
    val exportFlow = if (e != null) {
        try {
            // An action name with no matching ExportFlow entry throws, and that exception is
            // logged and turned into null; a CancellationException is rethrown so coroutine
            // cancellation still propagates.
            ExportFlow.valueOf(actionOnSave!!.name)
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            ErrorReporter.logException(3, t)
            null
        }
    } else null
    setUnsavedChanges(true)
    // When messages are not postponed, the status message ends the flow, so the cart opens only
    // when messages are postponed and the save is not an autosave.
    if (!postponeMessages) {
        showStatusMessage(
            title = str(R.string.shopping_cart),
            message = str(R.string.unable_to_autosave_your_project_with_items_in_your_shopping_cart),
        )
        return
    }
    if (autoSave) {
        ErrorReporter.logEvent("Editor autosave blocked by shopping cart widget")
        return
    }
    showShoppingCart(exportFlow)
}

private fun clearCartAfterInvalidSavingError(activity: DesignEditorActivity, autoSave: Boolean, payload: JSONObject?) { activity.saveDesign(autoSave, "after clearing shopping cart due to invalid saving error $payload") }
private fun resetEditorState(activity: DesignEditorActivity) { activity.clearEditorState() }
private fun reportSavingIssue(activity: DesignEditorActivity, error: String?) { activity.contactSupport("saving_issue", Exception("Editor exception: $error")) }

/**
 * Adds the saving-error dialog's buttons. Save is always added and Exit only after a successful
 * local store. Help is offered only on a steady, fast network when support may be contacted again
 * or savingIssueVersion is at most -1; in every other case support is blocked.
 */
private fun savingErrorDialog(
    informDesignStoredLocally: Boolean,
    networkAlwaysAvailable: Boolean,
    networkEverSlow: Boolean,
    networkStatus: String,
    activity: DesignEditorActivity,
    error: String?,
    builder: DialogBuilder,
) {
    builder.positiveButton(R.string.save) {
        onSaveClicked(activity, error)
    }
    if (informDesignStoredLocally) {
        builder.negativeButton(R.string.exit) {
            onExitClicked(activity)
        }
    }
    if (!networkAlwaysAvailable || networkEverSlow) {
        // The report appends the initial status only when the current status differs from
        // lastNetworkStatus.
        ErrorReporter.reportIssue(Exception("User blocked from contacting us with saving_issue, network status $networkStatus" + when {
            networkStatus == activity.lastNetworkStatus() -> ""
            else -> " changed from ${activity.initialNetworkStatus}"
        }))
        // The block flag is set and logged once, and only when a saving-issue version exists.
        if (!activity.savingIssueSupportBlocked && activity.savingIssueVersion > -1) {
            activity.savingIssueSupportBlocked = true
            ErrorReporter.log("User blocked from contacting us with saving_issue until saving fails with non-network related error")
        }
    } else if (activity.canContactSupportAgain() || activity.savingIssueVersion <= -1) {
        builder.neutralButton(R.string.help) {
            onHelpClicked(activity, error)
        }
    } else {
        // On a good network the block stays in place until saving fails again.
        activity.savingIssueSupportBlocked = true
        ErrorReporter.log("User blocked from contacting us with saving_issue until saving fails again")
    }
}

private fun onSaveClicked(activity: DesignEditorActivity, error: String?) { activity.saveNow(s = "after editor.page.saving.error popup due to error $error") }
private fun onExitClicked(activity: DesignEditorActivity) {
    // The log records the local version that was already stored before the editor closes.
    ErrorReporter.logEvent("User force exited editor after saving_issue and version ${activity.localVersion()} already stored locally")
    activity.closeEditor()
}
private fun onHelpClicked(activity: DesignEditorActivity, error: String?) { reportSavingIssue(activity, error) }
/**
 * Clears the activity's reference to the dismissed dialog.
 */
private fun onDismissed(activity: DesignEditorActivity) { activity.setOfflineDialog(null) }
