/*
 * Tests the content editing handler against the engine session. It covers creating and editing
 * text blocks, width, alignment, line spacing, formatting, saving, copying content by reference,
 * the per-page handler that finds, renders and adds blocks, undo and redo of a move-and-resize,
 * and mode listeners. Every test works on a handler built with a 600 by 800 page. A content change
 * listener registered in init records each callback as a short string in events, and tests compare
 * those strings in order. JUnit creates a new instance for each test, so the handler and events
 * start empty every time.
 */
package com.pspdfkit.internal.contentediting

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PointF
import com.pspdfkit.exceptions.PSPDFKitException
import com.pspdfkit.internal.contentediting.command.GetTextBlocks
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlockStyleInfo
import com.pspdfkit.internal.contentediting.models.Vec2
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.internal.specialMode.handler.ContentEditingSpecialModeHandler
import com.pspdfkit.internal.undo.contentediting.ContentEditingTextBlockMoveAndResizeEdit
import com.pspdfkit.internal.undo.contentediting.ContentEditingTextBlockMoveAndResizeUndoExecutor
import com.pspdfkit.internal.views.page.handler.ContentEditingModeHandler
import com.pspdfkit.ui.special_mode.controller.ContentEditingController
import com.pspdfkit.ui.special_mode.manager.ContentEditingManager
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentEditingTest {
    private val pageSize = Size(600f, 800f)
    /**
     * The page size is passed as a lambda, so the handler reads it each time it needs it.
     */
    private val handler = ContentEditingSpecialModeHandler({ pageSize })
    /**
     * Callback log in the form "change", "selection a..b", "style ALIGNMENT spacing", "start" or
     * "finish".
     */
    private val events = ArrayList<String>()

    init {
        handler.listeners.addOnContentEditingContentChangeListener(object : ContentEditingManager.OnContentEditingContentChangeListener {
            override fun onContentSelectionChange(contentId: UUID, selStart: Int, selEnd: Int, styleInfo: StyleInfo, styleWasChanged: Boolean) {
                events.add("selection $selStart..$selEnd")
            }
            override fun onContentChange(contentId: UUID) { events.add("change") }
            override fun onTextBlockStyleChange(contentId: UUID, textBlockStyleInfo: TextBlockStyleInfo) { events.add("style ${textBlockStyleInfo.alignment} ${textBlockStyleInfo.lineSpacingFactor}") }
            override fun onStartEditingContentBlock(contentId: UUID) { events.add("start") }
            override fun onFinishEditingContentBlock(contentId: UUID) { events.add("finish") }
        })
    }

    @Test
    fun commandsEditTextBlocksThroughTheEngineSession() {
        // The returned block is updated in place by later commands, which is why the assertions
        // read it again without fetching it.
        val block = handler.createTextBlock(0).convertedJSONResult
        handler.insertText(block, "Hello")
        assertEquals("Hello", block.updateInfo.text)
        assertEquals(5, block.updateInfo.cursor)
        // 12pt text: 6pt per character, 14.4pt per line, anchored at the page's top left.
        assertEquals(30f, block.pageRect.pageRect.width(), 0.01f)
        // The left edge is 0 and the top edge is at the page height 800, since y grows upward, so
        // the sum is 800.
        assertEquals(800f, block.pageRect.pageRect.left + block.pageRect.pageRect.top, 0.01f)

        // Clusters 1 to 3 of "Hello" ("el") are replaced, giving "HEYlo". Deleting indexes 3 to 5
        // then removes "lo".
        handler.replaceTextByCluster(block, "EY", 1, 3)
        assertEquals("HEYlo", block.updateInfo.text)
        handler.deleteRangeByIndex(block, 3, 5)
        assertEquals("HEY", block.updateInfo.text)
        // A width of 2 is stored as 6, the width of one 12pt character.
        handler.setWidth(block, 2f)
        assertEquals(6f, block.state.maxWidth!!, 0f)
        handler.setWidth(block, 100f)
        // With a width of 100 the anchor follows the aligned edge: END puts it at x 100 and CENTER
        // at x 50.
        handler.setAlignment(block, Alignment.END)
        assertEquals(Vec2(100f, 0f), block.state.anchor)
        handler.setAlignment(block, Alignment.CENTER)
        assertEquals(50f, block.state.anchor.x, 0f)
        handler.setLineSpacingFactor(block, 1.5f)
        // Each of the three style calls fires one style event carrying the alignment and spacing
        // after the change.
        assertEquals(listOf("style END 1.0", "style CENTER 1.0", "style CENTER 1.5"), events.filter { it.startsWith("style") })
        handler.applyFormat(block, StyleInfo("Courier", 20f, Color.RED))
        assertEquals(StyleInfo("Courier", 20f, Color.RED), block.styleInfo)
        // An unknown face fails with PSPDFKitException. Only the three faces listed below are
        // available.
        val failure = assertThrows(PSPDFKitException::class.java) { handler.applyFormat(block, StyleInfo("Comic")) }
        assertEquals("Font face Comic is not available", failure.message)
        assertEquals(listOf("Helvetica", "Times", "Courier"), handler.getFaceList().map { it.faceName })
        assertEquals(listOf("change", "selection 1..3", "change", "change"), events.take(4))
        assertTrue(handler.hasUnsavedChanges())
        // Saving to the document clears the unsaved flag.
        handler.saveToDocument()
        assertFalse(handler.hasUnsavedChanges())

        val copy = handler.createTextBlock(0).convertedJSONResult
        // The copy gets "ell", which is clusters 1 to 4 of the earlier text "Hello" and not of the
        // current "HEY". The reference therefore reads an earlier state of the source block.
        handler.insertContentRef(copy, null, block.id, 1, ClusterRange(1, 4))
        assertEquals("ell", copy.updateInfo.text)
        // Restoring to 0 with the block's external control state empties the copy again.
        handler.restore(copy, 0, copy.externalControlState)
        assertEquals("", copy.updateInfo.text)
    }

    @Test
    fun protocolRulesOfTheCommandBase() {
        val block = handler.createTextBlock(0).convertedJSONResult
        // The emoji is one surrogate pair, so the string has four UTF-16 units but three clusters.
        // Index 3 is "b", which is cluster 2.
        handler.insertText(block, "a\uD83D\uDE00b")
        assertEquals(2, block.characterIndexToCluster(3))
        // The index range 1 to 3 covers both halves of the emoji, so it becomes the single cluster
        // range 1..2.
        handler.setSelectionByIndex(block, 1, 3)
        assertEquals(ClusterRange(1, 2), block.updateInfo.selection)
        assertEquals("{\"pageIndex\":0}", GetTextBlocks(0, pageSize).getInputParametersJSON())
        val converter = GetTextBlocks.getFullResultConverter(pageSize)
        // The full-result converter throws PSPDFKitException for this empty engine result.
        assertThrows(PSPDFKitException::class.java) { converter.convertJSONResult(NativeContentEditingResult(null, "")) }
        // The colour has a half-transparent alpha byte and blue. Only the colour, left at a
        // non-default value, appears in the JSON, and it is written as "#0000ff" with no alpha.
        // Decoding it gives opaque Color.BLUE.
        val json = ContentEditingJson.json.encodeToString(StyleInfo.serializer(), StyleInfo(color = 0x800000FF.toInt()))
        assertEquals("{\"color\":\"#0000ff\"}", json)
        assertEquals(Color.BLUE, ContentEditingJson.json.decodeFromString(StyleInfo.serializer(), json).color)
    }

    @Test
    fun pagePipelineFindsRendersAndAddsTextBlocks() = runBlocking {
        val source = handler.createTextBlock(1).convertedJSONResult
        handler.insertText(source, "Total")
        // The page handler for page 1 loads its block details in coroutines of this runBlocking
        // scope.
        val page = ContentEditingModeHandler(handler, 1, pageSize, this)
        handler.activePageModeHandlers.add(page)
        page.updateTextBlockEssentials()
        // The essentials are filled in by the time updateTextBlockEssentials returns.
        assertEquals(listOf(source.id), page.textBlockEssentials.map { it.id })
        // The details are read in the background of this scope.
        kotlinx.coroutines.yield()
        // runBlocking runs on one thread, so the loading coroutine only advances while the test
        // suspends. This loop has no time limit.
        while (page.textBlocks.isEmpty()) kotlinx.coroutines.delay(10)
        assertEquals("Total", page.textBlocks.getValue(source.id).updateInfo.text)

        // Scales by 2 and flips y, then shifts by 1600, which is twice the page height of 800.
        // This maps the page into a view whose y grows downward.
        page.renderTextBlocks(Matrix().apply { setScale(2f, -2f); postTranslate(0f, 1600f) })
        val rendering = page.renderedTextBlocks.getValue(source.id).result
        // "Total" is 5 characters of 6pt, so 30pt, doubled to 60 by the matrix. The block sits at
        // the page top, so its rendered top is 0.
        assertEquals(60f, rendering.width, 0f)
        assertEquals(0f, rendering.top, 0.01f)
        assertFalse(page.isTextRenderingEnabled)

        // Clusters 0 to 3 of "Total" are copied, and the given text is ignored.
        val added = page.addNewTextBlock(ContentRef(source.id, 1, ClusterRange(0, 3)), "unused")
        assertEquals("Tot", added.updateInfo.text)
        // With 99 as the reference's second value nothing is copied, so the given text "Sum" is
        // used. The page now holds three blocks.
        val fallback = page.addNewTextBlock(ContentRef(source.id, 99), "Sum")
        assertEquals("Sum", fallback.updateInfo.text)
        assertEquals(3, page.textBlocks.size)
    }

    @Test
    fun moveAndResizeIsUndoneOnShownAndHiddenPages() {
        val block = handler.createTextBlock(0).convertedJSONResult
        handler.insertText(block, "Moved")
        // GlobalScope is enough here because this test never waits for the page's background work.
        val page = ContentEditingModeHandler(handler, 0, pageSize, kotlinx.coroutines.GlobalScope)
        handler.activePageModeHandlers.add(page)
        // Moving the block records a ContentEditingTextBlockMoveAndResizeEdit in the handler,
        // which is read back below.
        page.moveAndResizeTextBlock(block, PointF(40f, 50f), 120f)
        val edit = handler.recordedEdits.last() as ContentEditingTextBlockMoveAndResizeEdit
        val executor = ContentEditingTextBlockMoveAndResizeUndoExecutor(handler)
        // Undo restores the previous anchor and width and selects the block on the page handler
        // that is shown.
        executor.undo(edit)
        assertEquals(Vec2(0f, 0f), block.state.anchor)
        // Five 12pt characters: the width the block had before.
        assertEquals(30f, block.state.maxWidth!!, 0f)
        assertEquals(block.id, page.selectedTextBlockId)
        // With no page handler active, redo still updates the block's state in the handler.
        handler.activePageModeHandlers.clear()
        executor.redo(edit)
        assertEquals(Vec2(40f, 50f), block.state.anchor)
        assertEquals(120f, block.state.maxWidth!!, 0f)
        // An edit of a block that was never changed is skipped.
        executor.undo(ContentEditingTextBlockMoveAndResizeEdit(0, UUID.randomUUID(), Vec2(1f, 1f), null, null, null))
    }

    @Test
    fun modeListenersHearEnterAndExit() {
        val modes = ArrayList<String>()
        handler.listeners.addOnContentEditingModeChangeListener(object : ContentEditingManager.OnContentEditingModeChangeListener {
            override fun onEnterContentEditingMode(controller: ContentEditingController) { modes.add("enter") }
            override fun onExitContentEditingMode(controller: ContentEditingController) { modes.add("exit") }
        })
        handler.enterContentEditingMode()
        handler.listeners.clear()
        handler.exitContentEditingMode()
        assertEquals(listOf("enter"), modes)
    }
}
