package com.dorderio.app

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.activity.WebContainerActivity
import com.dorderio.app.utilities.RedirectTarget
import com.dorderio.core.util.intentFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RedirectActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()

    private fun launch(intent: Intent) = Robolectric.buildActivity(RedirectActivity::class.java, intent).setup().get()

    @Test
    fun reportIssueNotificationOpensSupportMail() {
        // The intent that a failed download's notification carries.
        val activity = launch(app.intentFor<RedirectActivity>("index" to RedirectTarget.REPORT_ISSUE.ordinal, "item" to "design_save_error"))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@app.example", mail.dataString)
        assertEquals("design_save_error", mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deepLinkPathChoosesTheTargetElseTheSitePage() {
        val report = launch(Intent(app, RedirectActivity::class.java).setData(Uri.parse("https://app.example/report-issue?item=video_save_error")))
        @Suppress("DEPRECATION")
        val mail = shadowOf(report).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("video_save_error", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        val page = launch(Intent(app, RedirectActivity::class.java).setData(Uri.parse("https://app.example/design/42")))
        val started = shadowOf(page).nextStartedActivity
        assertEquals(WebContainerActivity::class.java.name, started.component?.className)
        assertEquals("https://app.example/design/42", started.getStringExtra("text"))
        assertTrue(page.isFinishing)
    }

    @Test
    fun addToVideoOpensTheProjectInTheVideoEditor() {
        val activity = launch(app.intentFor<RedirectActivity>("index" to RedirectTarget.ADD_TO_VIDEO.ordinal, "item" to "p1"))
        val editor = shadowOf(activity).nextStartedActivity
        assertEquals("com.dorderio.dynamic.VideoEditorActivity", editor.component?.className)
        assertEquals("p1", editor.getStringExtra("argProjectId"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun targetWithoutAScreenExplainsThenFinishesOnDismiss() {
        val activity = launch(app.intentFor<RedirectActivity>("index" to RedirectTarget.CONVERT.ordinal, "item" to "https://app.example/f.pdf"))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)

        // An index that names no target is treated the same way.
        launch(app.intentFor<RedirectActivity>("index" to 99))
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    @Test
    fun deepLinkThatCannotBeOpenedIsExplainedThenFinishes() {
        // A video link without its project.
        val activity = launch(Intent(app, RedirectActivity::class.java).setData(Uri.parse("https://app.example/add-video")))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(activity.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
    }
}
