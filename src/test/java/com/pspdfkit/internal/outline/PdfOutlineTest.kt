/*
 * Exercises the outline's bookmark, annotation and document-info list views by setting each one as
 * the activity's content view and driving its compose UI through test tags and text. Each test
 * builds an InternalPdfDocument in memory, sets a theme configuration, loads the document with a
 * default PdfConfiguration and shows the view. After the gestures, the tests read the document's
 * bookmark provider, metadata or page binding directly, or the latest toast. show swaps the
 * content view and waits for compose to settle, and waitFor polls the main looper and compose
 * together until a condition holds.
 */
package com.pspdfkit.internal.outline

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.views.outline.BookmarkListView
import com.pspdfkit.internal.views.outline.DocumentInfoListView
import com.pspdfkit.internal.views.outline.annotations.AnnotationListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The outline tabs (bookmarks, annotations, document info) in an activity, on documents kept in memory. */
@RunWith(RobolectricTestRunner::class)
class PdfOutlineTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * setContentView must run on the UI thread; waitForIdle lets the first composition finish
     * before any nodes are queried.
     */
    private fun show(view: android.view.View) {
        rule.runOnUiThread { rule.activity.setContentView(view) }
        rule.waitForIdle()
    }

    /** Lets the engine's background loads reach the main thread. */
    private fun waitFor(condition: () -> Boolean) {
        // Up to 100 rounds with a 20 ms sleep each, so about 2 seconds of sleeping, plus the
        // idling, before the test fails.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            rule.waitForIdle()
            // The condition is checked after both idles, so callbacks posted by background work
            // have already run.
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("condition not met")
    }

    @Test
    fun bookmarkListOpensAddsRenamesAndDeletes() {
        val document = InternalPdfDocument(3)
        document.bookmarkProvider.addBookmark(Bookmark("Intro", 0))
        val view = BookmarkListView(rule.activity)
        val tapped = ArrayList<Bookmark>()
        // Receives the Bookmark of the tapped row.
        view.onBookmarkTapListener = { tapped.add(it) }
        view.setThemeConfiguration(OutlineViewThemeConfiguration(rule.activity))
        view.load(document, PdfConfiguration())
        show(view)

        rule.onNodeWithText("Intro").performClick()
        assertEquals("Intro", tapped.single().name)

        // Add uses the current zero-based page index: index 2 creates a bookmark named "Page 3".
        view.setPageIndex(2)
        rule.onNodeWithTag("Bookmarks Add").performClick()
        rule.waitForIdle()
        assertEquals(listOf("Intro", "Page 3"), document.bookmarkProvider.getBookmarks().map { it.name })
        // onFirst because more than one node may carry this text.
        rule.onAllNodesWithText("Page 3").onFirst().assertIsDisplayed()

        // A short swipe to the start opens the row's actions; rename through the dialog.
        rule.onNodeWithTag("Bookmark 0").performTouchInput { swipeLeft(startX = centerX, endX = centerX - 90f) }
        rule.onNodeWithTag("Bookmark Rename").performClick()
        // The rename dialog's only editable text field.
        rule.onNode(hasSetTextAction()).performTextReplacement("Chapter 1")
        rule.onNodeWithText("OK").performClick()
        rule.waitForIdle()
        // Row 0 was Intro, so the first bookmark is now named Chapter 1.
        assertEquals("Chapter 1", document.bookmarkProvider.getBookmarks()[0].name)

        // Delete acts on the same row whose actions are still open, leaving only Page 3.
        rule.onNodeWithTag("Bookmark Delete").performClick()
        rule.waitForIdle()
        assertEquals(listOf("Page 3"), document.bookmarkProvider.getBookmarks().map { it.name })
    }

    @Test
    fun bookmarkDragMovesTheBookmarkAndAnEmptyListSaysSo() {
        val document = InternalPdfDocument(3)
        listOf("A", "B", "C").forEachIndexed { i, name -> document.bookmarkProvider.addBookmark(Bookmark(name, i)) }
        val view = BookmarkListView(rule.activity)
        view.setThemeConfiguration(OutlineViewThemeConfiguration(rule.activity))
        view.load(document, PdfConfiguration())
        show(view)

        // A press held for 1000 ms starts a drag; moving 1.6 and then 0.2 row heights (1.8 in all)
        // drops A below B but not past C.
        rule.onNodeWithTag("Bookmark 0").performTouchInput {
            down(center)
            advanceEventTime(1000)
            moveBy(androidx.compose.ui.geometry.Offset(0f, height * 1.6f))
            moveBy(androidx.compose.ui.geometry.Offset(0f, height * 0.2f))
            up()
        }
        rule.waitForIdle()
        assertEquals(listOf("B", "A", "C"), document.bookmarkProvider.getBookmarks().map { it.name })
        // The rows act on the bookmark they show now: a long swipe deletes B, then a drag still moves A.
        rule.onNodeWithTag("Bookmark 0").performTouchInput { swipeLeft(startX = right - 1f, endX = left) }
        rule.waitForIdle()
        assertEquals(listOf("A", "C"), document.bookmarkProvider.getBookmarks().map { it.name })
        rule.onNodeWithTag("Bookmark 0").performTouchInput {
            down(center)
            advanceEventTime(1000)
            // Row 0 now shows A, and moving it 1.2 row heights places it after C.
            moveBy(androidx.compose.ui.geometry.Offset(0f, height * 1.2f))
            up()
        }
        rule.waitForIdle()
        assertEquals(listOf("C", "A"), document.bookmarkProvider.getBookmarks().map { it.name })

        // A one-page document with no bookmarks replaces the list and shows the empty text.
        view.load(InternalPdfDocument(1), PdfConfiguration())
        rule.onNodeWithText("No bookmarks").assertIsDisplayed()
    }

    /**
     * Two pages: INK and SQUARE on page 0, NOTE on page 1.
     */
    private fun annotatedDocument() = InternalPdfDocument(2).apply {
        annotationProvider.addAnnotationToPage(Annotation(AnnotationType.INK, 0))
        annotationProvider.addAnnotationToPage(Annotation(AnnotationType.SQUARE, 0))
        annotationProvider.addAnnotationToPage(Annotation(AnnotationType.NOTE, 1))
    }

    @Test
    fun annotationListGroupsByPageAndSelectsWithEditingBehindTheLicence() {
        val document = annotatedDocument()
        val view = AnnotationListView(rule.activity)
        val tapped = ArrayList<Annotation>()
        view.onAnnotationTapListener = { tapped.add(it) }
        view.setThemeConfiguration(OutlineViewThemeConfiguration(rule.activity))
        view.load(document, PdfConfiguration())
        show(view)
        // The annotations load in the background, so this waits for the count label before
        // querying rows.
        waitFor { rule.onAllNodes(androidx.compose.ui.test.hasText("5 items")).fetchSemanticsNodes().isNotEmpty() }

        // Page headers are numbered from one: page index 0 shows as Page 1.
        rule.onAllNodesWithText("Page 1").onFirst().assertIsDisplayed()
        rule.onAllNodesWithText("Page 2").onFirst().assertIsDisplayed()
        // Tapping the row labelled Note hands that annotation to the tap listener.
        rule.onNodeWithText("Note").performClick()
        assertEquals(AnnotationType.NOTE, tapped.single().type)

        // The SDK's licence stand-in grants no annotation editing: no edit mode, no clear-all.
        assertTrue(rule.onAllNodes(androidx.compose.ui.test.hasTestTag("Annotations Edit")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun documentInfoEditsAndSavesMetadata() {
        val document = InternalPdfDocument(4)
        // Set before load so that the list shows it.
        document.pdfMetadata.title = "Guide"
        val view = DocumentInfoListView(rule.activity)
        view.setThemeConfiguration(OutlineViewThemeConfiguration(rule.activity))
        view.load(document, PdfConfiguration())
        show(view)

        rule.onNodeWithText("Guide").assertIsDisplayed()
        // The page count is shown as a plain value.
        rule.onNodeWithText("4").assertIsDisplayed()
        // The first tap on the floating button enters editing; the second, after the edits, saves.
        rule.onNodeWithTag("Document Info Fab").performClick()
        rule.onNodeWithTag("Document Info TITLE").performTextReplacement("Handbook")
        rule.onNodeWithTag("Document Info PAGE_BINDING").performClick()
        rule.onNodeWithTag("Document Info Fab").performClick()
        // Saving finishes in the background; the wait ends once the new title is shown.
        waitFor { rule.onAllNodes(androidx.compose.ui.test.hasText("Handbook")).fetchSemanticsNodes().isNotEmpty() }

        assertEquals("Handbook", document.pdfMetadata.title)
        assertEquals(com.pspdfkit.document.PageBinding.RIGHT_EDGE, document.pageBinding)
        // After the save the metadata has no pending changes, and no error toast was shown.
        assertTrue(!(document.pdfMetadata as com.pspdfkit.internal.document.metadata.DocumentPdfMetadataImpl).hasUnsavedChanges())
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun documentInfoOfAReadOnlyDocumentTellsItCouldNotBeSaved() {
        // Read-only, so the save below cannot succeed.
        val document = InternalPdfDocument(1).apply { isReadOnly = true }
        val view = DocumentInfoListView(rule.activity)
        view.setThemeConfiguration(OutlineViewThemeConfiguration(rule.activity))
        view.load(document, PdfConfiguration())
        show(view)

        rule.onNodeWithTag("Document Info Fab").performClick()
        // The first tap enters editing and this second one tries to save; the failed save shows
        // the toast checked below.
        rule.onNodeWithTag("Document Info Fab").performClick()
        rule.waitForIdle()
        assertEquals("The document could not be saved.", ShadowToast.getTextOfLatestToast())
    }
}
