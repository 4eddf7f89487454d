package com.dorderio.app

import android.app.Activity
import android.net.Uri
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.utilities.showNoConnectionError
import com.dorderio.core.util.intentFor
import kotlinx.coroutines.delay

/**
 * The check's result is discarded here.
 */
suspend fun checkConnectivity() {
    Dorderio.connectivityChecker.check()
}

suspend fun LandingActivity.redirectDynamicLink(deepLink: Uri) {
    // Without a connection the deep link is not opened; only an error is shown.
    if (Dorderio.connectivityChecker.check())
        startActivity(intentFor(RedirectActivity::class.java).setData(deepLink))
    else
        showNoConnectionError()
}

suspend fun LandingActivity.showHeaderAfterDelay() {
    // The wait is skipped if either flag is set, and the header then animates in at once.
    if (!isHeaderDelaySkipped() && !headerDelayCancelled)
        delay(500L)

    // Checked after the wait, so suppression set during the 500 ms delay still stops the header
    // sliding back to translationY 0.
    if (!isHeaderSuppressed())
        headerView().animate().setInterpolator(DecelerateInterpolator()).translationY(0f).setDuration(400L)
}

/** Opens the clicked link text in [WebContainerActivity]. */
fun linkClickHandler(view: TextView): (String) -> Unit = {
    val context = view.context
    if (context != null)
        context.startActivity(context.intentFor(WebContainerActivity::class.java, "text" to it))
}

/** Lazily looks up a view that must exist. */
fun Activity.bindView(id: Int): () -> View = { findViewById(id) }

/** Lazily looks up a view that may be missing from the layout. */
fun Activity.bindOptionalView(id: Int): () -> View? = { findViewById<View>(id) as? View }

/** Lazily looks up a text view that may be missing from the layout. */
fun Activity.bindOptionalTextView(id: Int): () -> TextView? = { findViewById<View>(id) as? TextView }
