package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.toUrlPath
import com.fluer.app.R

/**
 * Where a deep link or a notification sends the user. The ordinal travels in an intent's "index"
 * extra, [toUrlPath] is the target's deep-link path.
 */
enum class RedirectTarget {
    REPORT_ISSUE, CONVERT, ADD_VIDEO, ADD_TO_VIDEO, DESIGN;

    /** What a redirect is about: its [item] and the [action] asked for. */
    class Redirect(val item: String? = null, val action: String? = null)

    /** A redirect as stored in JSON. */
    class Data(val target: RedirectTarget? = null, val item: String? = null)

    /**
     * Opens this target's screen or action from [activity]; false when this app has none for it.
     * A reported issue goes to support by email, with the item as subject; a video target opens the
     * item's video project in the video editor; a design (its link, /design/<id>) opens in the design editor.
     */
    fun redirect(activity: Activity, redirect: Redirect): Boolean = when (this) {
        REPORT_ISSUE -> {
            val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${activity.getString(R.string.support_email)}"))
                .putExtra(Intent.EXTRA_SUBJECT, redirect.item)
            activity.startActivity(Intent.createChooser(mail, activity.getString(R.string.contact_support)))
            true
        }
        ADD_VIDEO, ADD_TO_VIDEO ->
            redirect.item?.let { activity.videoEditorIntent("argProjectId" to it) }?.also(activity::startActivity) != null
        DESIGN -> redirect.item?.let { activity.intentFor(DesignEditorActivity::class.java, "argProjectId" to it) }?.also(activity::startActivity) != null
        else -> false
    }

    companion object {
        /** The target whose deep-link path is [path], if any. */
        fun fromUrlPath(path: String?): RedirectTarget? = entries.firstOrNull { it.toUrlPath() == path }
    }
}
