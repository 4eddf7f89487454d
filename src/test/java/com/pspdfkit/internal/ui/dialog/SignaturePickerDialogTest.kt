/*
 * Drives `SignaturePickerDialogLayout` through Robolectric and a Compose test rule: it picks,
 * checks and deletes saved signatures, and creates new ones by drawing, typing and image. One
 * `MemorySignatureStorage` and one `events` list are shared by each test. The listener records
 * picks, deletion lists and dismissals, and it removes deleted signatures from storage itself.
 * `open` attaches the layout with a saving strategy and drains the looper before any Compose node
 * is queried.
 */
package com.pspdfkit.internal.ui.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.signatures.listeners.SignatureDialogListener
import com.pspdfkit.internal.ui.dialog.signatures.SignaturePickerDialogLayout
import com.pspdfkit.signatures.Signature
import com.pspdfkit.signatures.storage.MemorySignatureStorage
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SignaturePickerDialogTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val activity = controller.get()

    /**
     * Destroys the activity and runs any work posted during teardown, so nothing carries into the
     * next test.
     */
    @After
    fun close() {
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
    private val storage = MemorySignatureStorage()
    private val events = mutableListOf<Any>()
    private val listener = object : SignatureDialogListener {
        override fun onSignaturePicked(signature: Signature) { events += signature }
        // Storage changes only here, so a deletion reaches storage only through this listener
        // call.
        override fun onSignaturesDeleted(signatures: List<Signature>) { events.add(signatures); storage.removeSignatures(signatures) }
        override fun onDismiss() { events += "dismiss" }
    }

    private fun open(strategy: SignatureSavingStrategy) =
        SignaturePickerDialogLayout(activity, ElectronicSignatureOptions(strategy), storage).also {
            it.listener = listener
            activity.setContentView(it)
            shadowOf(Looper.getMainLooper()).idle()
        }

    /**
     * `draw` sends one stroke: a down event, then `points - 1` moves, then an up event, each `i`
     * ms apart. x steps by 5 and y by 1. For example, `draw(3)` sends events 0 to 3, which is four
     * points.
     */
    private fun SignaturePickerDialogLayout.draw(points: Int) {
        val canvas = addNewSignatureLayout.drawLayout.getCanvasView()
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, i: Int) = canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, 10f + i * 5, 20f + i, 0))
        send(MotionEvent.ACTION_DOWN, 0)
        (1 until points).forEach { send(MotionEvent.ACTION_MOVE, it) }
        send(MotionEvent.ACTION_UP, points)
    }

    @Test
    fun savedSignaturesArePickedCheckedDeletedAndTheAddPanelOpensAndCloses() {
        val first = Signature(Color.BLACK, listOf(listOf(PointF(0f, 0f), PointF(10f, 5f))))
        val second = Signature(Color.BLUE, listOf(listOf(PointF(0f, 0f), PointF(3f, 9f))))
        storage.addSignature(first)
        storage.addSignature(second)
        val layout = open(SignatureSavingStrategy.SAVE_IF_SELECTED)
        // With the clock paused, `settle` advances 1000 ms by hand, so animations finish at known
        // moments.
        rule.mainClock.autoAdvance = false
        fun settle() = rule.mainClock.advanceTimeBy(1000)

        // A click picks the signature (recorded in `events`), and a long click then checks it for
        // deletion.
        rule.onNodeWithTag("PSPDF_SIGNATURE_ITEM_${first.id}").performClick()
        rule.onNodeWithTag("PSPDF_SIGNATURE_ITEM_${first.id}").performTouchInput { longClick() }
        settle()
        assertEquals(listOf(first), layout.checkedSignatureList)
        rule.onNodeWithTag("PSPDF_PICKER_DELETE_SIGNATURE_FAB").performClick()
        settle()
        // `events` holds the picked signature, then the list passed to `onSignaturesDeleted`.
        assertEquals(listOf(first, listOf(first)), events)
        assertEquals(listOf(second), layout.signatureList.value)

        rule.onNodeWithTag("PSPDF_PICKER_ADD_SIGNATURE_FAB").performClick()
        settle()
        assertTrue(layout.isAddNewSignatureOpened)
        // The first Back closes the add panel; the second dismisses the dialog.
        rule.onNodeWithTag("PSPDF_SIGNATURE_DIALOG_BACK").performClick()
        settle()
        assertFalse(layout.isAddNewSignatureOpened)
        rule.onNodeWithTag("PSPDF_SIGNATURE_DIALOG_BACK").performClick()
        assertEquals("dismiss", events.last())
    }

    @Test
    fun withoutSavedSignaturesTheDialogOpensOnDrawingAndSavesByStrategy() {
        val layout = open(SignatureSavingStrategy.ALWAYS_SAVE)
        // With empty storage, the dialog opens straight onto drawing, and `ALWAYS_SAVE` shows no
        // save chip.
        assertTrue(layout.isAddNewSignatureOpened)
        rule.onNodeWithTag("PSPDF_SAVE_SIGNATURE_CHIP").assertDoesNotExist()
        layout.draw(3)
        // After the first short stroke the accept button is expected to be absent; it appears
        // after the second stroke.
        rule.onNodeWithTag("PSPDF_ACCEPT_SIGNATURE_FAB").assertDoesNotExist()
        layout.draw(12)
        rule.onNodeWithTag("PSPDF_ACCEPT_SIGNATURE_FAB").performClick()
        val drawn = events.last() as Signature
        // Both strokes are kept as lines, with 3+1 and 12+1 points.
        assertEquals(listOf(4, 13), drawn.lines.map { it.size })
        assertEquals(listOf(drawn), storage.getSignatures())
        assertEquals(drawn.lines, layout.lastSignatureUiData!!.lines)

        // Under `NEVER_SAVE`, a created signature must not enter the saved list.
        val never = SignaturePickerDialogLayout(activity, ElectronicSignatureOptions(SignatureSavingStrategy.NEVER_SAVE), MemorySignatureStorage())
        never.onSignatureCreated(Signature(Color.BLACK), false)
        assertEquals(emptyList<Signature>(), never.signatureList.value)
    }

    @Test
    fun theTypeTabTurnsTheTypedNameInThePickedFontIntoASavedSignature() {
        val layout = open(SignatureSavingStrategy.SAVE_IF_SELECTED)
        val typing = layout.addNewSignatureLayout.typingLayout
        rule.onNodeWithTag("PSPDF_SIGNATURE_TAB_TYPE").performClick()
        rule.onNodeWithTag("PSPDF_TYPED_SIGNATURE_FIELD").performTextInput("Ann Lee")
        // Index 1 of the selectable previews showing the typed name is expected to be the serif
        // font.
        rule.onAllNodes(isSelectable() and hasText("Ann Lee"))[1].performClick()
        assertEquals("serif", typing.typingElectronicSignatureCanvasView.font!!.name)
        // Under `SAVE_IF_SELECTED`, ticking the chip is what makes the typed signature get stored.
        typing.saveSignatureChip.performClick()
        rule.onNodeWithTag("PSPDF_ACCEPT_SIGNATURE_FAB").performClick()
        val typed = events.last() as Signature
        assertNotNull(typed.bitmap)
        assertEquals(listOf(typed), storage.getSignatures())
    }

    @Test
    fun theImageTabTurnsThePickedImageIntoASignature() {
        val layout = open(SignatureSavingStrategy.NEVER_SAVE)
        rule.onNodeWithTag("PSPDF_SIGNATURE_TAB_IMAGE").performClick()
        // Tapping the image canvas starts a chooser for a result. The test writes an 8×4 PNG to
        // the cache and returns its URI as `RESULT_OK`.
        layout.addNewSignatureLayout.imageLayout.getCanvasView().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val image = File(activity.cacheDir, "signature.png")
        image.outputStream().use { Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val chooser = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        rule.onNodeWithTag("PSPDF_ACCEPT_SIGNATURE_FAB").performClick()
        assertNotNull((events.last() as Signature).bitmap)
        // `NEVER_SAVE` keeps storage empty even though a signature was picked.
        assertEquals(emptyList<Signature>(), storage.getSignatures())
    }
}
