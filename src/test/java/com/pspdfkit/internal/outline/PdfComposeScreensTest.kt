/*
 * Covers, under Robolectric, the settings panel, the single-page viewer, the popup menu, and the
 * view models and handlers behind the outline lists. The composable tests set content once through
 * the compose rule, act through test tags or visible text, and read the results from variables the
 * content lambda captures. The settings test feeds each options change back into a mutableStateOf,
 * so the panel recomposes with the options it just produced. The viewer test records
 * word-selection calls with a fake TextSelector. The list tests call view models, the list
 * provider and the drag handler directly, with no UI.
 */
package com.pspdfkit.internal.outline

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.compose.provider.DocumentTextProvider
import com.pspdfkit.compose.state.TextSelectionState
import com.pspdfkit.compose.state.TextSelector
import com.pspdfkit.compose.theme.LocalPdfColorScheme
import com.pspdfkit.compose.ui.PopupMenu
import com.pspdfkit.compose.ui.PopupMenuItemImpl
import com.pspdfkit.compose.ui.PopupMenuState
import com.pspdfkit.compose.ui.SingleDocument
import com.pspdfkit.compose.ui.calculatePdfToViewMatrix
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.internal.annotations.AnnotationsListViewModel
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.annotations.DragChangeHandler
import com.pspdfkit.internal.ui.composables.ZoomState
import com.pspdfkit.internal.ui.composables.rememberZoomState
import com.pspdfkit.internal.ui.dialog.utils.ModalDialogStyle
import com.pspdfkit.internal.ui.theme.UiTheme
import com.pspdfkit.internal.ui.theme.getCustomUiColors
import com.pspdfkit.internal.views.outline.annotations.AnnotationListProvider
import com.pspdfkit.internal.views.outline.annotations.ListItem
import com.pspdfkit.internal.views.outline.embed.EmbeddedFilesViewModel
import com.pspdfkit.ui.settings.SettingsOptions
import com.pspdfkit.ui.settings.SettingsState
import com.pspdfkit.ui.settings.SettingsView
import com.pspdfkit.utils.Size
import java.util.EnumSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The view-settings panel, the compose page viewer and popup menu, and the list rules under the outline tabs. */
@RunWith(RobolectricTestRunner::class)
class PdfComposeScreensTest {
    /**
     * Hosts the content in a default activity; each test calls setContent once.
     */
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun settingsPanelChangesTransitionLayoutDirectionThemeTimeoutAndSnapping() {
        // Kept in Compose state so that updateOptions can store a copy and the panel recomposes
        // with the new options.
        var state by mutableStateOf(SettingsState(SettingsOptions()))
        // Set only by onSettingsSaved, and compared with the final options after Close.
        var saved: SettingsOptions? = null
        rule.setContent {
            SettingsView(
                settingsState = state,
                dialogStyle = ModalDialogStyle(0xFF000000.toInt(), 40f, 0xFFFFFFFF.toInt(), 0xFF000000.toInt()),
                onSettingsClose = {},
                onSettingsSaved = { saved = it },
                updateOptions = { state = state.copy(options = it) },
            )
        }
        // With the default per-page scrolling, choosing double layout takes effect.
        rule.onNodeWithTag("pspdf__ic_settings_double_layout").performClick()
        assertEquals(PageLayoutMode.DOUBLE, state.options.layoutMode)
        // Continuous scrolling resets the layout to automatic, and only automatic stays enabled.
        rule.onNodeWithTag("pspdf__ic_settings_continuous_horizontal").performClick()
        assertEquals(PageScrollMode.CONTINUOUS, state.options.scrollMode)
        assertEquals(PageLayoutMode.AUTO, state.options.layoutMode)
        // A second tap on double layout changes nothing while scrolling is continuous: the layout
        // stays AUTO.
        rule.onNodeWithTag("pspdf__ic_settings_double_layout").performClick()
        assertEquals(PageLayoutMode.AUTO, state.options.layoutMode)
        rule.onNodeWithTag("pspdf__ic_settings_vertical").performClick()
        assertEquals(PageScrollDirection.VERTICAL, state.options.scrollDirection)
        // The Book preset sets three options at once, and overrides the vertical direction chosen
        // just before.
        rule.onNodeWithText("Book").performClick()
        assertEquals(Triple(PageScrollMode.PER_PAGE, PageLayoutMode.DOUBLE, PageScrollDirection.HORIZONTAL),
            Triple(state.options.scrollMode, state.options.layoutMode, state.options.scrollDirection))
        rule.onNodeWithTag("Settings theme NIGHT").performScrollTo().performClick()
        assertEquals(ThemeMode.NIGHT, state.options.themeMode)
        rule.onNodeWithTag("pspdf__screen_awake").performScrollTo().performClick()
        // Keeping the screen awake is stored as a Long.MAX_VALUE timeout rather than as a separate
        // flag.
        assertEquals(Long.MAX_VALUE, state.options.screenTimeoutMillis)
        // The snapping rows sit further down a lazy list, so it is scrolled to index 3 first;
        // otherwise their nodes may not be composed for performScrollTo to find.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(3)
        rule.onNodeWithTag("pspdf__snap_to_point").performScrollTo().performClick()
        rule.onNodeWithTag("pspdf__snap_to_self").performScrollTo().performClick()
        rule.onNodeWithTag("pspdf__show_smart_guides").performScrollTo().performClick()
        assertTrue(state.options.snapToPoint && state.options.snapToSelf && state.options.showSmartGuides)
        // Switching snap-to-self resets the smart guides.
        rule.onNodeWithTag("pspdf__snap_to_self").performScrollTo().performClick()
        assertFalse(state.options.snapToSelf || state.options.showSmartGuides)
        // Closing passes the current options to onSettingsSaved, so saved must equal
        // state.options.
        rule.onNodeWithTag("Settings Close").performClick()
        assertEquals(state.options, saved)
    }

    /**
     * Fake selector that records each requested word point and counts clears; it always reports
     * that a word was found.
     */
    private class RecordingSelector : TextSelector {
        val words = ArrayList<Pair<Float, Float>>()
        var cleared = 0
        /**
         * The page index is ignored; only the x and y coordinates are kept, in call order.
         */
        override suspend fun selectWordAtPoint(pageIndex: Int, x: Float, y: Float): Boolean {
            words += x to y
            return true
        }
        override suspend fun clearTextSelection() {
            cleared++
        }
    }

    @Test
    fun pageViewerZoomsOnDoubleTapAndSelectsWordsInPdfCoordinates() {
        val selector = RecordingSelector()
        // Assigned inside composition, so it can only be read after setContent has run.
        lateinit var zoom: ZoomState
        val selection = DocumentTextProvider.TextRange(0, 0, 4, listOf(Rect(10f, 10f, 50f, 20f)))
        rule.setContent {
            // The zoom state is sized to the same 200 by 200 as the bitmap and the page size, so
            // view and page share one scale at zoom 1.
            zoom = rememberZoomState(androidx.compose.ui.geometry.Size(200f, 200f))
            Box(Modifier.size(200.dp).testTag("page")) {
                SingleDocument(
                    bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888),
                    pageIndex = 0,
                    zoomState = zoom,
                    pageSize = Size(200f, 200f),
                    textSelectionState = TextSelectionState(selection, selector),
                )
            }
        }
        rule.onNodeWithTag("page").performTouchInput { doubleClick(center) }
        rule.waitForIdle()
        // The first double tap zooms in to 2.5; the second, two lines down, returns to 1.
        assertEquals(2.5f, zoom.scale, 0.01f)
        rule.onNodeWithTag("page").performTouchInput { doubleClick(center) }
        rule.waitForIdle()
        assertEquals(1f, zoom.scale, 0.01f)

        // Pressed at the view's origin after the zoom has returned to 1, so view and page
        // coordinates differ only by the flipped y axis.
        rule.onNodeWithTag("page").performTouchInput { longClick(Offset(0f, 0f)) }
        rule.waitForIdle()
        // The view's top left is the page's top left: PDF y is the page height there.
        val (x, y) = selector.words.single()
        assertEquals(0f, x, 1f)
        assertEquals(200f, y, 1f)

        // Page 612 by 792 at scale 0.5: the matrix scales and flips y, so the PDF origin (0, 0)
        // maps to (0, 792 × 0.5 = 396) and the corner (612, 792) maps to (306, 0).
        val matrix = calculatePdfToViewMatrix(androidx.compose.ui.geometry.Size(612f, 792f), 0.5f)
        assertEquals(Offset(0f, 396f), matrix.map(Offset(0f, 0f)))
        assertEquals(Offset(306f, 0f), matrix.map(Offset(612f, 792f)))
    }

    @Test
    fun popupMenuRunsTheChosenItemInTheToolbarTheme() {
        val chosen = ArrayList<String>()
        var dismissed = 0
        var schemeContainer: androidx.compose.ui.graphics.Color? = null
        rule.setContent {
            // The captured container colour shows that LocalPdfColorScheme, with its toolbar
            // colours, is provided inside UiTheme.
            UiTheme(getCustomUiColors()) {
                schemeContainer = LocalPdfColorScheme.current.mainToolbarColors.containerColor
                PopupMenu(
                    popupMenuState = PopupMenuState.shownAt(Offset(50f, 50f), listOf(PopupMenuItemImpl("Copy") { chosen += "Copy" })),
                    onDismiss = { dismissed++ },
                )
            }
        }
        rule.onNodeWithText("Copy").assertIsDisplayed().performClick()
        assertEquals(listOf("Copy"), chosen)
        // Choosing an item runs its action and then dismisses the menu exactly once.
        assertEquals(1, dismissed)
        assertNotEquals(androidx.compose.ui.graphics.Color.Unspecified, schemeContainer)
    }

    @Test
    fun annotationListKeepsPageHeadersWhenTheListIsReplaced() {
        val viewModel = AnnotationsListViewModel()
        val items = listOf(
            ListItem.AnnotationListItem(Annotation(AnnotationType.INK, 0), true),
            ListItem.AnnotationListItem(Annotation(AnnotationType.INK, 0), true),
        )
        // Both items are on page 0, so after the replacing update the list is one page header
        // followed by the items in the order of the last update.
        viewModel.updateAnnotations(items, true)
        viewModel.updateAnnotations(items.reversed(), false)
        assertEquals(listOf(ListItem.PageHeaderListItem(0)) + items.reversed(), viewModel.state.value.annotations)
        // A configuration with annotation editing turned off carries through to
        // annotationsEditingEnabled in the state.
        viewModel.setDocumentConfigurations(InternalPdfDocument(1), PdfConfiguration(annotationEditingEnabled = false))
        assertFalse(viewModel.state.value.annotationsEditingEnabled)
    }

    @Test
    fun reorderingAndRemovingStayBehindTheLicence() {
        val document = InternalPdfDocument(1)
        val a0 = Annotation(AnnotationType.INK, 0)
        val a1 = Annotation(AnnotationType.INK, 0)
        // Both annotations go to page 0, in the order a0, a1; that order is checked again after
        // the refused swap.
        listOf(a0, a1).forEach(document.annotationProvider::addAnnotationToPage)
        // The listener does nothing: this test checks only the document, not the list updates.
        val provider = AnnotationListProvider(EnumSet.allOf(AnnotationType::class.java), object : AnnotationListProvider.AnnotationProviderListener {
            override fun onAnnotationsUpdated(annotations: List<ListItem>, isLoadingAnnotations: Boolean) {}
        }, null)
        provider.document = document
        provider.configuration = PdfConfiguration()
        // The SDK's licence stand-in grants no annotation editing, so the list refuses to change the document.
        assertThrows(IllegalStateException::class.java) {
            // Asks to swap a1 and a0. The call throws and the document keeps its order, which the
            // next assertion checks.
            provider.onAnnotationSwap(ListItem.AnnotationListItem(a1, true), ListItem.AnnotationListItem(a0, true), 1)
        }
        assertEquals(listOf(a0, a1), document.annotationProvider.getAnnotations(0))
    }

    @Test
    fun dragReachingTheListEndStopsInsteadOfFailing() {
        // Two entries, a header and one annotation, so index 1 is the end of the list.
        val items = listOf(ListItem.PageHeaderListItem(0), ListItem.AnnotationListItem(Annotation(AnnotationType.INK, 0), true))
        val stop = mutableStateOf(false)
        // A drag of 10 starting at index 1 has no further item to move past, so the handler sets
        // the stop flag instead of failing.
        DragChangeHandler(items, androidx.compose.runtime.mutableFloatStateOf(0f), androidx.compose.runtime.mutableIntStateOf(1),
            androidx.compose.runtime.mutableIntStateOf(1), stop).invoke(10f, 1, 1)
        assertTrue(stop.value)
    }

    @Test
    fun embeddedFilesListLeavesOutFileAnnotationsUnlessAsked() {
        val document = InternalPdfDocument(1)
        document.embeddedFiles += EmbeddedFile("a.txt", ByteArray(3))
        // Marked as coming from a file annotation; these are listed only when the second argument
        // of getEmbeddedFiles is true.
        document.embeddedFiles += EmbeddedFile("b.png", ByteArray(5), isFromFileAnnotation = true)
        run {
            val viewModel = EmbeddedFilesViewModel()
            // The files are listed off the main thread, so each result is awaited.
            viewModel.getEmbeddedFiles(document.embeddedFilesProvider, false)
            rule.waitUntil(5_000) { viewModel.state.value.embeddedFiles != null }
            // With false, only the plain file is listed.
            assertEquals(listOf("a.txt"), viewModel.state.value.embeddedFiles?.map { it.fileName })
            viewModel.getEmbeddedFiles(document.embeddedFilesProvider, true)
            // The earlier result had one entry, so the wait ends once the list no longer has
            // exactly one.
            rule.waitUntil(5_000) { viewModel.state.value.embeddedFiles?.size != 1 }
            assertEquals(2, viewModel.state.value.embeddedFiles?.size)
            // A null provider clears the result back to null.
            viewModel.getEmbeddedFiles(null, true)
            rule.waitUntil(5_000) { viewModel.state.value.embeddedFiles == null }
            assertEquals(null, viewModel.state.value.embeddedFiles)
        }
    }
}
