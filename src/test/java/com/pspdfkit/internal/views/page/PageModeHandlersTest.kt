/*
 * Hosts a PdfFragment over a one-page in-memory document in a Robolectric activity and drives
 * annotation tools with synthetic touch gestures, checking what each tool creates and what ends up
 * selected. Each test enters a tool's creation mode through drag, which feeds a down, move and up
 * sequence to the single page view and drains the main looper so posted work finishes. The cases
 * cover a multi-selection rectangle, distance and calibration measurement lines, and text
 * highlights built from the page's word rectangles. They also cover a selection listener that
 * fails and an instant highlight comment edited through its dialog.
 */
package com.pspdfkit.internal.views.page

import android.graphics.RectF
import android.os.Looper
import android.view.MotionEvent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.measurements.MeasurementValueConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.manager.AnnotationManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PageModeHandlersTest {
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val document = InternalPdfDocument(1)
    private val fragment = PdfFragment()

    init {
        // The fragment is attached to the activity's content view before it gets the document, and
        // idling runs the queued work before any test reads the page layouts.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.document = document
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun close() {
        // Destroys the activity so the fragment doesn't outlive the test.
        controller.close()
    }

    private fun drag(tool: AnnotationTool, x0: Float, y0: Float, x1: Float, y1: Float) {
        fragment.enterAnnotationCreationMode(tool)
        shadowOf(Looper.getMainLooper()).idle()
        val page = fragment.pageLayouts.single()
        // The up event repeats the move's point, so the gesture ends where it was dragged to.
        listOf(MotionEvent.ACTION_DOWN to (x0 to y0), MotionEvent.ACTION_MOVE to (x1 to y1), MotionEvent.ACTION_UP to (x1 to y1))
            .forEach { (action, point) -> page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point.first, point.second, 0)) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun annotation(left: Float, top: Float) = Annotation(AnnotationType.SQUARE).apply {
        // Top lies above bottom here: annotation(10f, 10f) covers x 10 to 40 and y 10 to 40,
        // stored as RectF(10, 40, 40, 10).
        boundingBox = RectF(left, top + 30, left + 30, top)
        document.annotationProvider.addAnnotationToPage(this)
    }

    @Test
    fun dragRectangleSelectsTheAnnotationsItTouches() {
        val first = annotation(10f, 10f)
        val second = annotation(60f, 60f)
        annotation(200f, 200f)
        // Dragged from (100, 100) back to (0, 0), the rectangle spans 0 to 100 on both axes. It
        // meets the squares at 10 to 40 and 60 to 90 but not the one at 200 to 230, and the
        // reversed drag direction must still work.
        drag(AnnotationTool.ANNOTATION_MULTI_SELECTION, 100f, 100f, 0f, 0f)
        assertEquals(listOf(first, second), fragment.selectedAnnotations)
    }

    @Test
    fun distanceLinesMeasureInsideThePageAndCalibrationLinesMayLeaveIt() {
        // The drag runs far past the page, so the distance line's end is clamped to the view
        // width; the line takes the default measurement scale and is left unselected.
        drag(AnnotationTool.MEASUREMENT_DISTANCE, 10f, 10f, 5000f, 10f)
        val distance = document.annotationProvider.getAnnotations(0).single() as LineAnnotation
        assertEquals(fragment.requireView().width.toFloat(), distance.end.x)
        assertEquals(MeasurementValueConfiguration.defaultConfiguration().scale, distance.measurementScale)
        assertFalse(distance.isCalibrationLine)
        assertEquals(emptyList<Annotation>(), fragment.selectedAnnotations)

        // The same drag with the calibration tool keeps x 5000 and selects the new line; last()
        // picks it because the distance line was added first.
        drag(AnnotationTool.MEASUREMENT_SCALE_CALIBRATION, 10f, 10f, 5000f, 10f)
        val calibration = document.annotationProvider.getAnnotations(0).last() as LineAnnotation
        assertEquals(5000f, calibration.end.x)
        assertTrue(calibration.isCalibrationLine)
        assertEquals(listOf(calibration), fragment.selectedAnnotations)
    }

    @Test
    fun highlightCoversTheWordsTheDragCrosses() {
        val words = listOf(RectF(10f, 20f, 50f, 10f), RectF(60f, 20f, 100f, 10f), RectF(10f, 50f, 50f, 40f))
        document.pageTextRects[0] = words
        // The drag covers y 5 to 25, which holds the first line of words (y 10 to 20), and x 0 to
        // 120, which reaches past both words on it. Only the third word, at y 40 to 50, is left
        // out.
        drag(AnnotationTool.HIGHLIGHT, 0f, 5f, 120f, 25f)
        val highlight = document.annotationProvider.getAnnotations(0).single() as BaseRectsAnnotation
        assertEquals(AnnotationType.HIGHLIGHT, highlight.type)
        assertEquals(words.take(2), highlight.rects)
        assertEquals(listOf(highlight), fragment.selectedAnnotations)
    }

    @Test
    fun aHighlightWhoseSelectionFailsIsKeptAndTheFailureLogged() {
        document.pageTextRects[0] = listOf(RectF(10f, 20f, 50f, 10f))
        fragment.addOnAnnotationSelectedListener(object : AnnotationManager.OnAnnotationSelectedListener {
            // Throwing while the selection is prepared must not undo the highlight's creation; the
            // failure only shows up in the log.
            override fun onPrepareAnnotationSelection(controller: AnnotationSelectionController, annotation: Annotation, annotationCreated: Boolean) =
                throw IllegalStateException("listener failed")
            override fun onAnnotationSelected(annotation: Annotation, annotationCreated: Boolean) {}
            override fun onAnnotationSelectionFinished(annotation: List<Annotation>, annotationCreated: Boolean) {}
        })
        // Clearing first makes sure the message found below was logged during this drag.
        ShadowLog.clear()
        drag(AnnotationTool.HIGHLIGHT, 0f, 5f, 60f, 25f)
        assertEquals(AnnotationType.HIGHLIGHT, document.annotationProvider.getAnnotations(0).single().type)
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("Unable to update annotation data") })
    }

    @Test
    fun instantHighlightCommentOpensTheCommentEditor() {
        document.pageTextRects[0] = listOf(RectF(10f, 20f, 50f, 10f))
        drag(AnnotationTool.INSTANT_HIGHLIGHT_COMMENT, 0f, 5f, 60f, 25f)
        val comment = document.annotationProvider.getAnnotations(0).single()
        // The comment root is created unselected and its editor opens as the latest dialog. Text
        // entered there reaches the annotation's contents only after the positive button's work
        // has run on the main looper.
        assertTrue(comment.internal.isInstantCommentRoot)
        assertEquals(emptyList<Annotation>(), fragment.selectedAnnotations)
        val editor = ShadowDialog.getLatestDialog() as AlertDialog
        editor.findViewById<EditText>(android.R.id.edit)!!.setText("Why?")
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Why?", comment.contents)
    }
}
