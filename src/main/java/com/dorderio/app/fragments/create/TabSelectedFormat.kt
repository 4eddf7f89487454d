/*
 * Fetches sizes to check connectivity and hides progress. It then shows a network error, opens the
 * add-format dialog, or starts the format order screen for a result.
 */
package com.dorderio.app.fragments.create

import android.view.View

import com.dorderio.app.DialogScreen
import com.dorderio.app.activity.main.FormatOrderActivity
import com.dorderio.app.utilities.showNetworkError
import com.dorderio.core.util.addArgument
import com.dorderio.core.util.createIntent
import com.dorderio.core.util.toolbarActivity

internal suspend fun Create.showFormatOrUnavailable(addOwnFormat: Boolean) {
    // The fetch's success flag serves as the connectivity check, so progress is hidden only after
    // this suspend call returns.
    val isConnected = sizeRepository.fetchSizes().success
    setProgressVisibility(View.GONE)

    if (!isConnected) {
        showNetworkError()
    } else {
        if (addOwnFormat) {
            toolbarActivity?.let { activity ->
                val dialog = DialogScreen.ADD_FORMAT.create()
                // The collection goes in as its ordinal and only when set. Otherwise the dialog
                // gets no such argument.
                templatesCollection?.let { dialog.addArgument("argTemplatesCollection" to it.ordinal) }
                activity.showDialog(dialog)
            }
        } else {
            val intent = activity?.let {
                // Without a templates collection, the ordinal argument is sent as -1 rather than
                // left out.
                createIntent(
                    it,
                    FormatOrderActivity::class.java,
                    "argCreateFlow" to true,
                    "argTemplatesCollection" to (templatesCollection?.ordinal ?: -1)
                )
            }
            if (intent != null) {
                startActivityForResult(intent, 6001)
            }
        }
    }
}
