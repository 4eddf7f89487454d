package com.dorderio.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.activity.main.RegisterActivity
import com.fluer.app.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LandingActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()

    private fun launch(intent: Intent? = null) =
        (if (intent == null) Robolectric.buildActivity(LandingActivity::class.java)
        else Robolectric.buildActivity(LandingActivity::class.java, intent)).setup().get()

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun deepLink() = Intent(app, LandingActivity::class.java).setData(Uri.parse("https://app.example/design/42"))

    @Test
    fun appStartsAndInjectsLandingActivity() {
        val activity = launch()
        assertSame(app.applicationScope, activity.applicationScope)
        activity.formatsRepository
        activity.userRepository
    }

    @Test
    fun headerSlidesInAfterTheDelayUnlessSuppressed() {
        val activity = launch()
        val header = activity.headerView()
        idle(300)
        assertNotEquals(0f, header.translationY)
        idle(1000)
        assertEquals(0f, header.translationY)

        val suppressed = launch(deepLink()).headerView()
        idle(1500)
        assertNotEquals(0f, suppressed.translationY)
    }

    @Test
    fun deepLinkOpensRedirectOnlyWithAConnection() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = launch(deepLink())
        assertNull(shadowOf(offline).nextStartedActivity)
        assertEquals(app.getString(R.string.please_check_your_connection), ShadowToast.getTextOfLatestToast())

        shadowOf(connectivity).setActiveNetworkInfo(online)
        val started = shadowOf(launch(deepLink())).nextStartedActivity
        assertEquals(RedirectActivity::class.java.name, started.component?.className)
        assertEquals(deepLink().data, started.data)
    }

    @Test
    fun buttonsOpenRegistrationAndLogIn() {
        val activity = launch()
        activity.findViewById<android.view.View>(R.id.bLandingRegister).performClick()
        assertEquals(RegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        activity.findViewById<android.view.View>(R.id.bLandingLogIn).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun linkClickOpensWebContainerWithTheLink() {
        val activity = launch()
        val links = activity.findViewById<TextView>(R.id.tvLandingLinks)
        val text = links.text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java).first().onClick(links)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebContainerActivity::class.java.name, started.component?.className)
        assertEquals("https://app.example/terms", started.getStringExtra("text"))
    }
}
