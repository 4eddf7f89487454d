/*
 * Drives EditorSaveService through onStartCommand and checks the notification it shows for project
 * 42. Each intent carries the project id and JSON, plus flags for an error message, a save, a kill
 * or local storage. These move the service between saving, failure, discard confirmation and
 * lost-work messages. Notifications are looked up by tag "42" and
 * NotificationService.notificationId("42"). Action pending intents are fed back as new start
 * commands. One test starts separate instances to check that the state recorded in usagePrefs
 * survives a restart.
 */
package com.dorderio.app.network

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.BusEvent
import com.dorderio.app.utilities.usagePrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditorSaveServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Boolean extras stay booleans so the service's flag reads see them; anything else is put as a
     * string.
     */
    private fun intent(vararg extras: Pair<String, Any>) = Intent(app, EditorSaveService::class.java).apply {
        putExtra("item", "42")
        putExtra("argProject", """{"id":"42","title":"Poster"}""")
        for ((k, v) in extras) if (v is Boolean) putExtra(k, v) else putExtra(k, v.toString())
    }

    /**
     * Only created, never started: each test calls onStartCommand itself with its own start ids.
     */
    private fun start() = Robolectric.buildService(EditorSaveService::class.java).create().get()

    private fun shown(): Notification? = notifications.getNotification("42", NotificationService.notificationId("42"))

    private fun text(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()

    @Test
    fun failureOffersDiscardAndSaveAndDiscardIsConfirmedFirst() {
        val service = start()
        // A plain start means saving is in progress: the notification is ongoing and titled with
        // the project title.
        service.onStartCommand(intent(), 0, 1)
        assertTrue(shown()!!.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("Poster", shown()!!.extras.getString(Notification.EXTRA_TITLE))

        service.onStartCommand(intent(EditorSaveService.EXTRA_ERROR_MESSAGE to "Disk full"), 0, 2)
        val failure = shown()!!
        assertEquals("We are having trouble saving your project", failure.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(listOf("Discard", "Save"), failure.actions.map { it.title.toString() })
        // The Save action opens the editor for project 42, marked as coming from the error
        // notification.
        val edit = shadowOf(failure.actions[1].actionIntent).savedIntent
        assertEquals(DesignEditorActivity::class.java.name, edit.component!!.className)
        assertEquals("42", edit.getStringExtra("argProjectId"))
        assertTrue(edit.getBooleanExtra("FROM_ERROR_NOTIFICATION", false))

        // Discard does not delete at once; sending its intent back brings up a confirmation naming
        // the project.
        service.onStartCommand(shadowOf(failure.actions[0].actionIntent).savedIntent, 0, 3)
        val question = shown()!!
        assertEquals("Do you really want to discard your recent work on Poster?", text(question))

        // Confirming removes the notification and the service stops itself.
        service.onStartCommand(shadowOf(question.actions[0].actionIntent).savedIntent, 0, 4)
        assertNull(shown())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun aKillDuringSavingIsReportedByTheNextInstanceFromItsPrefs() {
        // What the editor records of the project it edits.
        usagePrefs.edit().putString("prefsKeyLastEditedDesignProject", "42").putString("prefsKeyLastEditedProjectName", "Poster").commit()
        // The intent comes in first, so this instance has a save under way when a new instance
        // takes over.
        start().onStartCommand(intent(), 0, 1)
        // The process is gone: the system restarts the service without an intent.
        start().onStartCommand(null, 0, 1)
        val warning = shown()!!
        assertEquals("Your recent work on Poster might have been discarded because Fluer Design was suddenly stopped.", text(warning))
        assertEquals(listOf("Edit"), warning.actions.map { it.title.toString() })

        // A failure showing when the app is killed means the work is lost.
        start().onStartCommand(intent(EditorSaveService.EXTRA_KILLED to true), 0, 1)
        assertTrue(text(shown()!!).startsWith("Your recent work on Poster was discarded"))
    }

    @Test
    fun anErrorAfterAKillMidSaveIsLostWorkAndASaveClearsIt() {
        val service = start()
        service.onStartCommand(intent(), 0, 1)
        // A kill mid-save leaves the notification ongoing; only a later error turns it into lost
        // work.
        service.onStartCommand(intent(EditorSaveService.EXTRA_KILLED to true), 0, 2)
        assertTrue(shown()!!.flags and Notification.FLAG_ONGOING_EVENT != 0)
        service.onStartCommand(intent(EditorSaveService.EXTRA_ERROR_MESSAGE to "Timeout"), 0, 3)
        assertTrue(text(shown()!!).startsWith("Your recent work on Poster was discarded"))

        // A successful save clears the lost-work state, so the next error offers Discard and Save
        // again.
        service.onStartCommand(intent(EditorSaveService.EXTRA_SAVED to true), 0, 4)
        assertNull(shown())
        service.onStartCommand(intent(EditorSaveService.EXTRA_ERROR_MESSAGE to "Timeout"), 0, 5)
        assertEquals(listOf("Discard", "Save"), shown()!!.actions.map { it.title.toString() })
    }

    @Test
    fun workStoredLocallyIsOnlyReportedAndBusIntentsAreHandledLikeServiceIntents() {
        val service = start()
        // The same intent sent through the event bus is handled once the main looper runs, just
        // like a start command.
        BusEvent("cmdNotifyEditorSaveService",
            intent(EditorSaveService.EXTRA_ERROR_MESSAGE to "Saved on this device", EditorSaveService.EXTRA_STORED_LOCALLY to true)).post()
        shadowOf(Looper.getMainLooper()).idle()
        val message = shown()!!
        assertEquals("Saved on this device", text(message))
        // A message about work stored on the device offers no actions.
        assertEquals(0, message.actions?.size ?: 0)
        // Nothing was failing, so a kill now just clears it.
        service.onStartCommand(intent(EditorSaveService.EXTRA_KILLED to true), 0, 2)
        assertNull(shown())
    }
}
