/*
 * Robolectric tests for the landing screen and the flows that start there: injection on launch,
 * the delayed header slide, deep links handed to RedirectActivity only while a network is
 * reported, the register and log-in buttons, and signed-in paths that continue into the home
 * screen's drawer. Several tests run an in-process AppServer and point the network layer at it.
 * The After method switches back to production and clears the cached brand-kit folders. Activities
 * are driven through their lifecycle by hand, and each started intent is taken from the shadow's
 * queue.
 */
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
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ListView
import com.dorderio.app.activity.HomeActivity
import com.dorderio.app.activity.VideoProjectsActivity
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.activity.main.LoginActivity
import com.dorderio.app.activity.main.RegisterActivity
import com.dorderio.app.activity.main.RegisterValidatedActivity
import com.dorderio.app.fragments.library.BrandKitAssetType
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.cachedFolders
import com.dorderio.app.fragments.idleUntil
import com.dorderio.app.fragments.library.BrandKitFolders
import com.dorderio.app.network.signInToServer
import com.dorderio.app.network.useServer
import com.dorderio.app.utilities.companyId
import com.dorderio.app.network.useProduction
import com.dorderio.app.utilities.isOnHome
import com.dorderio.core.activity.ContainerActivity
import com.dorderio.core.base.defaultPrefs
import com.dorderio.server.AppServer
import com.fluer.app.R
import java.time.Duration
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LandingActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()

    /**
     * buildActivity has separate overloads with and without an intent, hence the branch; setup
     * drives the activity to a resumed, visible state before get returns it.
     */
    private fun launch(intent: Intent? = null) =
        (if (intent == null) Robolectric.buildActivity(LandingActivity::class.java)
        else Robolectric.buildActivity(LandingActivity::class.java, intent)).setup().get()

    @After
    fun stop() {
        useProduction()
        // The drawer's brand-kit screens leave their folders in the contexts' caches.
        BrandKitContext.values().forEach { it.cachedFolders.clear() }
    }

    /**
     * Advances the paused main looper by the given time, running posted and delayed work such as
     * the header animation.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Each call builds a new intent, so a test can compare a started intent's data with a fresh
     * copy.
     */
    private fun deepLink() = Intent(app, LandingActivity::class.java).setData(Uri.parse("https://app.example/design/42"))

    @Test
    fun appStartsAndInjectsLandingActivity() {
        val activity = launch()
        // Identity, not equality: the activity must receive the application's own scope instance.
        assertSame(app.applicationScope, activity.applicationScope)
        // Reading these properties is the whole check; the test passes if they can be read without
        // an exception.
        activity.formatsRepository
        activity.userRepository
    }

    @Test
    fun headerSlidesInAfterTheDelayUnlessSuppressed() {
        val activity = launch()
        val header = activity.headerView()
        // At 300 ms the header is still offset; after 1,300 ms in total it is expected to rest at
        // zero.
        idle(300)
        assertNotEquals(0f, header.translationY)
        idle(1000)
        assertEquals(0f, header.translationY)

        // A deep-link launch suppresses the slide, so this header stays offset even after 1,500
        // ms.
        val suppressed = launch(deepLink()).headerView()
        idle(1500)
        assertNotEquals(0f, suppressed.translationY)
    }

    @Test
    fun deepLinkOpensRedirectOnlyWithAConnection() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = connectivity.activeNetworkInfo
        // Clearing the active network makes the activity see no connection; the original info is
        // kept so it can be restored below.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = launch(deepLink())
        assertNull(shadowOf(offline).nextStartedActivity)
        assertEquals(app.getString(R.string.please_check_your_connection), ShadowToast.getTextOfLatestToast())
        // No redirect happened, so the header comes in as on a plain start.
        idle(1500)
        assertEquals(0f, offline.headerView().translationY)

        // With the connection restored, the same link is expected to start RedirectActivity
        // carrying the link as its data.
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

        // The same activity is reused after the validated-registration flag is stored, so the
        // register target is chosen at click time, not at launch.
        defaultPrefs().edit().putString(AppConfig.prefsConfig, """{"registration":{"validated":true}}""").commit()
        activity.findViewById<android.view.View>(R.id.bLandingRegister).performClick()
        assertEquals(RegisterValidatedActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun signedInUserStartsAtHomeWhoseDrawerOpensEachScreen() {
        // use closes the server when the block ends, even if an assertion fails.
        AppServer().use { server ->
            signInToServer(server)
            val landing = launch()
            // A signed-in user does not stay on landing: it finishes and forwards to HomeActivity,
            // whose intent is replayed here to build the home screen.
            assertTrue(landing.isFinishing)
            val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
            assertEquals(Screen.CREATE, home.screen)
            assertTrue(isOnHome())
            val drawer = home.findViewById<FrameLayout>(R.id.drawer).getChildAt(0) as ListView
            // Clicks each drawer row in turn and collects the one intent each click queued.
            val opened = (0 until drawer.count).map {
                drawer.performItemClick(null, it, 0)
                shadowOf(home).nextStartedActivity
            }
            val screens = opened.map { it.getSerializableExtra(ContainerActivity.EXTRA_SCREEN) }
            assertTrue(screens.containsAll(listOf(Screen.CREDIT_PACKS, Screen.TEAM, Screen.BUSINESS_ONBOARDING_EMPLOYEES, Screen.SETUP_PLACEHOLDERS_COLORS)))
            // One brand-kit folders entry is expected per asset type except the first, passed as
            // the type's ordinal in argIndex; with four types, for example, the expected list is
            // 1, 2, 3.
            assertEquals(BrandKitAssetType.values().drop(1).map { it.ordinal },
                opened.filter { it.getSerializableExtra(ContainerActivity.EXTRA_SCREEN) == Screen.BRAND_KIT_FOLDERS }.map { it.getIntExtra("argIndex", -1) })
            // The drawer's last row is expected to open the video projects list rather than a
            // container screen.
            assertEquals(VideoProjectsActivity::class.java.name, opened.last().component?.className)
            // Each screen opens.
            for (intent in opened) {
                // Class.forName yields Class<*>, so the cast is unchecked; each screen is then run
                // down to destroy before the next is built.
                @Suppress("UNCHECKED_CAST")
                val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup()
                screen.pause().stop().destroy()
            }
            home.finish()
        }
    }

    @Test
    fun aWorkspaceUserLoggedInFromLandingSeesTheCompanysBrandKitFolders() {
        AppServer().use { server ->
            useServer(server)
            // Local helper that posts JSON with a bearer token (empty when none is given) and
            // parses the reply, so server data is set up without the app's screens.
            fun post(path: String, body: JSONObject, token: String = "") = JSONObject(Dorderio.httpClient.newCall(Request.Builder()
                .url(server.baseUrl + path).header("Authorization", "Bearer $token").post(body.toString().toRequestBody()).build())
                .execute().use { it.body!!.string() })
            // Registers the account, creates a business company, then adds one image folder at the
            // company root, all before the app logs in.
            val token = post(AppConfig.pathUsers, JSONObject().put("email", "ann@example.com").put("password", "pw")).getJSONObject("data").getString("access_token")
            val company = post("business/companies", JSONObject().put("business", true), token).getJSONObject("data").getJSONObject("company").getInt("id")
            post("brand/companies/$company/assets/folders", JSONObject().put("name", "Summer").put("type", "image").put("folder_id", 0), token)

            val landing = launch()
            landing.findViewById<android.view.View>(R.id.bLandingLogIn).performClick()
            val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(landing).nextStartedActivity).setup().get()
            login.findViewById<EditText>(R.id.etEmail).setText("ann@example.com")
            login.findViewById<EditText>(R.id.etPassword).setText("pw")
            login.findViewById<android.view.View>(R.id.bContinue).performClick()
            // The log-in result arrives later, so the test waits until an activity start is
            // queued; peek leaves that intent for the next line to take.
            idleUntil { shadowOf(login).peekNextStartedActivity() != null }
            val home = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
            // The logged-in user's company id is expected to be stored as a string.
            assertEquals(company.toString(), companyId)
            val drawer = home.findViewById<FrameLayout>(R.id.drawer).getChildAt(0) as ListView
            // Searches every drawer row for the brand-kit entry of the image asset type.
            val images = (0 until drawer.count).map { drawer.performItemClick(null, it, 0); shadowOf(home).nextStartedActivity }
                .first { it.getSerializableExtra(ContainerActivity.EXTRA_SCREEN) == Screen.BRAND_KIT_FOLDERS && it.getIntExtra("argIndex", -1) == BrandKitAssetType.IMAGE.ordinal }
            val folders = Robolectric.buildActivity(ContainerActivity::class.java, images).setup().get().contentFragment() as BrandKitFolders
            // The folders fragment fills in later; the single folder created above is expected
            // once it arrives.
            idleUntil { folders.items.isNotEmpty() }
            assertEquals(listOf("Summer"), folders.items.map { it.name })
            home.finish()
        }
    }

    @Test
    fun theAppsLinksResolveToLandingWhichOpensTheDesign() {
        // ACTION_VIEW with the BROWSABLE category matches how a browser opens a link, so this
        // queries the manifest's link filters.
        fun view(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        for (link in listOf("https://app.example/design/42", "https://appone.example/confirm?email=a%40b.example&email_token=t",
            "https://appthree.example/add-video?type=ADD_EXTRA"))
            // Each link must resolve to LandingActivity alone; the link is the assertion message,
            // so a failure names it.
            assertEquals(link, listOf(LandingActivity::class.java.name), app.packageManager.queryIntentActivities(view(link), 0).map { it.activityInfo.name })

        val link = view("https://app.example/design/42").setPackage(app.packageName)
        // Resolving explicitly gives the intent a component, as the system would when delivering
        // the link.
        link.component = app.packageManager.resolveActivity(link, 0)!!.activityInfo.let { android.content.ComponentName(it.packageName, it.name) }
        val redirect = Robolectric.buildActivity(RedirectActivity::class.java, shadowOf(launch(link)).nextStartedActivity).setup().get()
        val editor = shadowOf(redirect).nextStartedActivity
        assertEquals(DesignEditorActivity::class.java.name, editor.component?.className)
        // The design id from the link's path reaches the editor as a string extra.
        assertEquals("42", editor.getStringExtra("argProjectId"))
    }

    @Test
    fun linkClickOpensWebContainerWithTheLink() {
        val activity = launch()
        val links = activity.findViewById<TextView>(R.id.tvLandingLinks)
        val text = links.text as Spanned
        // Invokes the first clickable span directly, as a tap on its text would; it is expected to
        // open the web container with the terms address in the text extra.
        text.getSpans(0, text.length, ClickableSpan::class.java).first().onClick(links)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebContainerActivity::class.java.name, started.component?.className)
        assertEquals("https://app.example/terms", started.getStringExtra("text"))
    }
}
