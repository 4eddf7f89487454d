package com.dorderio.app

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.activity.HomeActivity
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.activity.main.RegisterActivity
import com.dorderio.app.activity.main.RegisterValidatedActivity
import com.dorderio.app.model.FormatsRepository
import com.dorderio.app.network.UserRepository
import com.dorderio.app.utilities.LogOutFlow
import com.dorderio.app.utilities.isSignedIn
import com.dorderio.app.utilities.showNoConnectionError
import com.dorderio.app.utilities.useValidatedRegistration
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.intentFor
import com.fluer.app.R
import javax.inject.Inject
import javax.inject.Named
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The launcher screen: the header slides in, a deep link is redirected and the terms links open in the app. */
class LandingActivity : Hilt_LandingActivity() {
    @Inject
    @Named("ApplicationScope")
    lateinit var applicationScope: CoroutineScope

    @Inject
    lateinit var formatsRepository: FormatsRepository

    @Inject
    lateinit var userRepository: UserRepository

    var headerDelayCancelled = false
    private var restored = false
    var headerSuppressed = false
    private val header = bindView(R.id.landingHeader)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A signed-in user starts at home; a deep link is still redirected from here.
        if (isSignedIn() && intent.data == null) {
            startActivity(intentFor<HomeActivity>())
            finish()
            return
        }
        setContentView(R.layout.activity_landing)
        restored = savedInstanceState != null
        val links = findViewById<TextView>(R.id.tvLandingLinks)
        links.text = SpannableString(links.text).apply {
            val onLink = linkClickHandler(links)
            for (span in getSpans(0, length, URLSpan::class.java)) {
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) = onLink(span.url)
                }, getSpanStart(span), getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                removeSpan(span)
            }
        }
        links.movementMethod = LinkMovementMethod.getInstance()
        findViewById<View>(R.id.bLandingRegister).setOnClickListener {
            startActivity(intentFor(if (useValidatedRegistration()) RegisterValidatedActivity::class.java else RegisterActivity::class.java))
        }
        findViewById<View>(R.id.bLandingLogIn).setOnClickListener { startActivity(intentFor<LoginActivity>()) }
        // A ban or a failed recovery ended the session: the user is told why (a silent log-out says nothing).
        if (!restored) when (intent.getStringExtra(AppConfig.argLogOutFlow)) {
            LogOutFlow.BAN.name -> alertCompat(R.string.logged_out_banned) { positiveButton(android.R.string.ok) { LandingDialogCloseFunction().invoke(it) } }
            LogOutFlow.RECOVER.name -> alertCompat(R.string.logged_out_recover) { positiveButton(android.R.string.ok) { LandingDialogDismissFunction().invoke(it) } }
        }
        val deepLink = intent.data?.takeIf { !restored }
        // A deep link leaves this screen at once, so its header is not brought in.
        headerSuppressed = deepLink != null
        lifecycleScope.launch {
            if (deepLink != null)
                redirectDynamicLink(deepLink)
            showHeaderAfterDelay()
        }
    }

    /** The header came in before the screen was recreated, so it needs no wait. */
    fun isHeaderDelaySkipped(): Boolean = restored

    fun isHeaderSuppressed(): Boolean = headerSuppressed

    fun headerView(): View = header()

    companion object {
        @JvmStatic
        fun onDialogClosed(dialog: DialogInterface): Any = dialog.dismiss()

        @JvmStatic
        fun onDialogDismissed(dialog: DialogInterface): Any = dialog.dismiss()
    }
}

/**
 * The check's result is discarded here.
 */
suspend fun checkConnectivity() {
    Dorderio.connectivityChecker.check()
}

suspend fun LandingActivity.redirectDynamicLink(deepLink: Uri) {
    // Without a connection the deep link is not opened; only an error is shown, and the header comes in.
    if (Dorderio.connectivityChecker.check()) {
        startActivity(intentFor(RedirectActivity::class.java).setData(deepLink))
    } else {
        headerSuppressed = false
        showNoConnectionError()
    }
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
