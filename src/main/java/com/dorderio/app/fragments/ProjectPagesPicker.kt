/*
 * Lists the pages of the project passed as JSON and reports the choice on the event bus. In the
 * schedule flow, a tap on a plain list picks one page. Otherwise a multi-choice list starts with
 * all pages checked, and OK sends the checked indices. The answered flag makes dismissal post a
 * cancel only when no selection was sent.
 */
package com.dorderio.app.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.dorderio.app.AppConfig
import com.dorderio.app.model.BusEvent
import com.dorderio.app.utilities.toProject
import com.dorderio.core.util.requireArgs
import com.fluer.app.R
import org.json.JSONObject

/**
 * Picks pages of a project ("argProject"): the choice goes out as "cmdPagesSelected" with the request's
 * "item" as text and the page indices (IntArray) as data; cancelling as "cmdPagesSelectionCancelled".
 * In the schedule flow ("argScheduleFlow") one page is picked.
 */
class ProjectPagesPicker : DialogFragment() {
    private val item get() = requireArgs().getString("item")
    private var answered = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing project, or one without pages, gives an empty list and a dialog with no rows.
        val pages = requireArgs().getString("argProject")?.let { JSONObject(it).toProject(7) }?.pages.orEmpty()
        val names = Array(pages.size) { getString(R.string.page_d, it + 1) }
        val builder = AlertDialog.Builder(requireContext()).setTitle(R.string.select_pages)
            .setNegativeButton(android.R.string.cancel, null)
        if (requireArgs().getBoolean("argScheduleFlow")) {
            builder.setItems(names) { _, which -> select(intArrayOf(which)) }
        } else {
            val checked = BooleanArray(pages.size) { true }
            builder.setMultiChoiceItems(names, checked) { _, which, isChecked -> checked[which] = isChecked }
                .setPositiveButton(android.R.string.ok) { _, _ -> select(checked.indices.filter { checked[it] }.toIntArray()) }
        }
        return builder.create()
    }

    private fun select(pages: IntArray) {
        // Set before posting so the dismissal that follows a pick does not also post a cancel.
        answered = true
        BusEvent(AppConfig.cmdPagesSelected, text = item, data = pages).post()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!answered) BusEvent(AppConfig.cmdPagesSelectionCancelled, text = item).post()
    }
}
