/*
 * Runs two Robolectric tests on PDF fragments hosted in a freshly set-up FragmentActivity. The
 * first attaches a ComposePdfFragment and registers document, annotation and UI listeners that all
 * append to one string list. It then drives a document load, annotation adds, a deselection, a
 * click, a page change, a scroll and a save, and compares the whole list in order. The second puts
 * a PdfFragment on a one-page document with one embedded file and runs the GoToEmbedded action
 * executor against it. Each test ends by destroying its activity and idling the main looper so
 * posted work runs before the next test.
 */
package com.pspdfkit.internal.jetpack

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dorderio.app.fragments.idleUntil
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.internal.jetpack.compose.DocumentConnectionImpl
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.jetpack.compose.interactors.AnnotationListener
import com.pspdfkit.jetpack.compose.interactors.DocumentListener
import com.pspdfkit.jetpack.compose.interactors.UiListener
import com.pspdfkit.listeners.scrolling.ScrollState
import com.pspdfkit.ui.requirePdfFragment
import com.pspdfkit.annotations.actions.GoToEmbeddedAction
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.document.providers.ContentResolverDataProvider
import com.pspdfkit.internal.annotations.actions.executors.GoToEmbeddedActionExecutor
import com.pspdfkit.internal.utilities.ApplicationContextProvider
import com.pspdfkit.ui.PdfFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComposePdfFragmentTest {
    @Test
    fun composeListenersGetTheDocumentAnnotationAndUiEvents() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = ComposePdfFragment()
        // commitNow attaches the fragment synchronously, so the listener setters and setDocument
        // below act on an attached fragment.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val events = ArrayList<String>()
        // Read by onPrepareAnnotationSelection; while it is false, selection is refused, so the
        // NOTE added first produces no "selected" event.
        var allowSelection = false
        fragment.documentListener = DocumentListener(
            onDocumentLoaded = { events.add("loaded ${it.pageCount}") },
            onPageChanged = { _, page -> events.add("page $page") },
            onDocumentSaved = { events.add("saved") },
        )
        fragment.annotationListener = AnnotationListener(
            onPrepareAnnotationSelection = { _, _, _ -> allowSelection },
            onAnnotationSelected = { a, created -> events.add("selected ${a.type} $created") },
            onAnnotationDeselected = { a, _ -> events.add("deselected ${a.type}") },
        )
        fragment.uiListener = UiListener(onImmersiveModeEnabled = { events.add("immersive $it") }, onDocumentScroll = { events.add("scroll $it") })
        var loadedCallbacks = 0
        // Counts calls to onDocumentLoadedCallback, kept apart from the listener's "loaded" event;
        // the test expects exactly one call.
        fragment.onDocumentLoadedCallback = { loadedCallbacks++ }

        fragment.setDocument(InternalPdfDocument(3))
        // The true argument asks for the new annotation to be selected, which the listener refuses
        // here; both annotations go to page 1, which is why that page ends with two.
        fragment.addAnnotationToPage(Annotation(AnnotationType.NOTE, 1), true)
        allowSelection = true
        fragment.addAnnotationToPage(Annotation(AnnotationType.INK, 1), true)
        // Only the INK annotation was selected, so clearing the selection yields the single
        // "deselected INK" event.
        fragment.requirePdfFragment().clearSelectedAnnotations()
        // The click is expected to be consumed and to report immersive mode enabled, which lands
        // right after the deselection in the event list.
        assertTrue(fragment.onDocumentClick())
        fragment.setPageIndex(2)
        // Calls the scroll callback directly so "scroll SETTLING" follows "page 2" without any
        // real scrolling.
        fragment.requirePdfFragment().onScrollStateChanged(ScrollState.SETTLING)
        fragment.requirePdfFragment().save()

        assertEquals(1, loadedCallbacks)
        assertEquals(2, fragment.requirePdfFragment().pageIndex)
        assertEquals(2, fragment.requirePdfFragment().document!!.annotationProvider.getAnnotations(1).size)
        assertEquals(listOf("loaded 3", "selected INK true", "deselected INK", "immersive true", "page 2", "scroll SETTLING", "saved"), events)
        // A DocumentConnectionImpl not connected to any fragment is expected to throw when asked
        // for its annotation configuration registry.
        assertThrows(IllegalStateException::class.java) { DocumentConnectionImpl().annotationConfigurationRegistry }
        controller.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun goToEmbeddedActionOpensTheEmbeddedPdfAtItsPage() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // Sets the shared application context to this test's activity before the fragment and the
        // executor are created.
        ApplicationContextProvider.applicationContext = controller.get().applicationContext
        // FileProvider keeps the cache directory of the first test that used it; each Robolectric test has its own.
        androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        val fragment = PdfFragment()
        // Added by tag with no container view.
        controller.get().supportFragmentManager.beginTransaction().add(fragment, "pdf").commitNow()
        val outer = InternalPdfDocument(1)
        // Registered under the same file name that the second action below asks for.
        outer.embeddedFiles.add(EmbeddedFile("inner.pdf", "%PDF-1.4 /Type /Pages /Type /Page /Type /Page /Type/Page".toByteArray()))
        fragment.document = outer
        val executor = GoToEmbeddedActionExecutor(fragment)
        // An action without a file name is rejected: executeAction returns false and nothing
        // opens.
        assertFalse(executor.executeAction(GoToEmbeddedAction(null, 1), null))
        // The named file is accepted, but it opens asynchronously, so the next line polls until
        // the requested page index is reached.
        assertTrue(executor.executeAction(GoToEmbeddedAction("inner.pdf", 2), null))
        idleUntil { fragment.pageIndex == 2 }
        // After the switch, fragment.document is the embedded document with three pages, no longer
        // the one-page outer one.
        assertEquals(3, fragment.document!!.pageCount)
        assertEquals(2, fragment.pageIndex)
        val source = (fragment.document as InternalPdfDocument).documentSource!!
        // The embedded bytes are read back through a content: URI by a
        // ContentResolverDataProvider, not from memory.
        assertEquals("content", (source.dataProvider as ContentResolverDataProvider).uri.scheme)
        controller.destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
