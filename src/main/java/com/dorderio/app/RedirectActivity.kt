package com.dorderio.app

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.utilities.ConvertRedirect
import com.dorderio.app.activity.main.RegisterValidatedActivity
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.util.intentFor
import com.fluer.app.R

/**
 * Routes a deep link (its data Uri) or a notification's target (the "index" extra, a
 * [RedirectTarget] ordinal, with its "item" and "argAction") to the screen or action that handles it.
 */
class RedirectActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null)
            return
        val uri = intent.data
        if (uri != null) RedirectUriFunction().invoke(this, uri)
        else RedirectActivityFunction().invoke(this)
    }

    /**
     * Opens [target] with [redirect], then finishes; a target this app can't open is explained first
     * (a deep link's dialog and a notification's have their own handlers).
     */
    fun redirect(target: RedirectTarget?, redirect: RedirectTarget.Redirect) {
        // A conversion's notification: the screen stays while the pages are picked.
        if (target == RedirectTarget.CONVERT && ConvertRedirect.pickPages(this, redirect))
            return
        if (target != null && target.redirect(this, redirect)) {
            RedirectFinishAction(this).invoke()
            return
        }
        val link = intent.data != null
        AlertDialog.Builder(this)
            .setMessage(R.string.redirect_unavailable)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> (if (link) RedirectDialogFunction() else RedirectDialogCloseFunction()).invoke(dialog) }
            .setOnDismissListener(if (link) RedirectDismissListenerTwo(this) else RedirectDismissListener(this))
            .show()
    }

    companion object {
        /** Redirects [activity] by its intent's "index", "item" and "argAction" extras. */
        @JvmStatic
        fun handleActivity(activity: Activity): Any {
            val intent = activity.intent
            val target = RedirectTarget.entries.getOrNull(intent.getIntExtra("index", -1))
            val redirect = RedirectTarget.Redirect(intent.getStringExtra("item"), intent.getStringExtra("argAction"))
            if (activity is RedirectActivity)
                activity.redirect(target, redirect)
            else
                target?.redirect(activity, redirect)
            return Unit
        }

        /**
         * Redirects a deep link: its first path segment names the target, the "item" query
         * parameter (else the second segment) its item and "type" its action. A link that names
         * no target is a page of the site and opens in the app's web screen. An e-mail confirmation
         * link (with its e-mail token) is confirmed by the validated register screen.
         */
        @JvmStatic
        fun handleUri(activity: RedirectActivity, uri: Uri): Any {
            val segments = uri.pathSegments
            val target = RedirectTarget.fromUrlPath(segments.firstOrNull())
            if (uri.getQueryParameter(AppConfig.emailToken) != null) {
                activity.startActivity(activity.intentFor(RegisterValidatedActivity::class.java).setData(uri))
                RedirectFinishActionTwo(activity).invoke()
            } else if (target == null) {
                activity.startActivity(activity.intentFor(WebContainerActivity::class.java, "text" to uri.toString()))
                RedirectFinishActionTwo(activity).invoke()
            } else {
                activity.redirect(target, RedirectTarget.Redirect(uri.getQueryParameter("item") ?: segments.getOrNull(1), uri.getQueryParameter("type")))
            }
            return Unit
        }

        @JvmStatic
        fun onDialogCancelled(dialog: DialogInterface): Any = dialog.cancel()

        @JvmStatic
        fun onDialogClosed(dialog: DialogInterface): Any = dialog.dismiss()

        @JvmStatic
        fun onDialogDismissed(dialog: DialogInterface): Any = dialog.dismiss()
    }
}
