package com.dorderio.app.utilities

import android.app.Activity
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.fluer.app.R
import org.json.JSONObject

// The support desk can't be had here: a ticket is the JSON [init] fills, logged and confirmed in a dialog.

/** Sends a support ticket that [init] fills (reason, http_result, …). */
fun Activity.contactSupport(init: (JSONObject) -> Unit) {
    val ticket = JSONObject().also(init)
    Log.i("Support", "Support ticket: $ticket")
    AlertDialog.Builder(this).setMessage(getString(R.string.contact_s, getString(R.string.premium_at_app_com)))
        .setPositiveButton(android.R.string.ok, null).show()
}

fun Activity.contactSupport(reason: String) = contactSupport { it.put("reason", reason) }

/** Offers to contact support about a failure; the ticket is sent only if the user accepts. */
fun Activity.offerSupport(init: (JSONObject) -> Unit) {
    AlertDialog.Builder(this).setMessage(getString(R.string.something_went_wrong_please_contact_s, getString(R.string.premium_at_app_com)))
        .setPositiveButton(R.string.contact) { _, _ -> contactSupport(init) }
        .setNegativeButton(android.R.string.cancel, null).show()
}

/** Tells of an unexpected error; [onContact] runs when the user asks for help. */
fun Activity.showUnexpectedError(onContact: () -> Unit) {
    AlertDialog.Builder(this).setMessage(R.string.we_could_not_process_your_request_at_this_time)
        .setPositiveButton(R.string.contact) { _, _ -> onContact() }
        .setNegativeButton(android.R.string.cancel, null).show()
}

fun Fragment.showNetworkError() {
    context?.let { Toast.makeText(it, R.string.please_check_your_connection, Toast.LENGTH_SHORT).show() }
}

/** Tells the user [message] in a toast; [reason] names what failed, for the log. */
fun Activity.showToast(reason: String, message: String) {
    Log.i("Support", "$reason: $message")
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

/** Shows the error [messageRes], filled with the support address, in a dialog; [reason] goes to the log. */
fun Activity.showError(reason: String, messageRes: Int) {
    Log.w("Support", "Error: $reason")
    AlertDialog.Builder(this).setMessage(getString(messageRes, AccountManager.supportEmail()))
        .setPositiveButton(android.R.string.ok, null).show()
}
