package com.pspdfkit.internal.model

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import androidx.annotation.IntRange
import com.pspdfkit.datastructures.Range
import com.pspdfkit.datastructures.TextBlock
import com.pspdfkit.document.PdfBox
import com.pspdfkit.internal.bitmaps.PageBitmapCache
import com.pspdfkit.internal.core.nativeRectDescriptorsToRects
import com.pspdfkit.internal.core.pdfBoxToNativePdfBox
import com.pspdfkit.internal.jni.NativeDocument
import com.pspdfkit.internal.jni.NativePage
import com.pspdfkit.internal.jni.NativePageRenderingConfig
import com.pspdfkit.internal.jni.NativeRenderResult
import com.pspdfkit.internal.jni.NativeTextParser
import com.pspdfkit.internal.jni.NativeTextRange
import com.pspdfkit.utils.PdfLog

/** Wrapper for a native page instance. */
internal class PdfPage
/**
 * Created only through getPdfPage. nativePage may be null; then every method returns its empty
 * value: null, "", an empty list, 0 or -1.
 */
private constructor(
    private val nativeDocument: NativeDocument,
    @IntRange(from = 0) pageIndex: Int,
    private val compoundPageIndex: Int,
    private val nativePage: NativePage? = nativeDocument.getPage(pageIndex)
) {

    // Holds only successful reads; null means not read yet or a failed read, so a failure is
    // retried on the next call.
    private var pageTextCache: String? = null

    // Recomputed on every access, so each use asks nativePage for a parser again. Reported errors
    // and thrown exceptions both yield null, so callers handle a failed parser like a missing one.
    private val nativeTextParser: NativeTextParser?
        get() {
            return try {
                val textParserResult = nativePage?.getTextParser()
                if (textParserResult?.getError() != null) {
                    null
                } else {
                    textParserResult?.getTextParser()
                }
            } catch (e: Exception) {
                null
            }
        }

    fun clearTextCache() {
        pageTextCache = null
    }

    fun getBox(box: PdfBox): RectF? = nativePage?.getBox(pdfBoxToNativePdfBox(box))

    /** Get the text character index from the PDF point. Coordinates are in PDF space. */
    fun getCharIndexAtPoint(x: Float, y: Float): Int {
        val nativeTextParser = nativeTextParser ?: return -1
        return nativeTextParser.charIndexAt(PointF(x, y), 8f)
    }

    /** Gets text for the current page. The text is cached after the first successful read. */
    fun getPageText(): String {
        var pageText = pageTextCache
        if (pageText == null) {
            pageText = nativeTextParser?.text()
            if (pageText != null) {
                pageTextCache = pageText
            }
        }
        return pageText ?: ""
    }

    /**
     * Gets text blocks for the current page based on the square rectangle bounds.
     * @param addPadding Add extra padding around the rectangle to ensure more text blocks are
     *   detected
     * @return The list of found [TextBlock]s
     */
    fun getPageTextBlocks(rects: List<RectF>, addPadding: Boolean): List<TextBlock> {
        // Read once here and reused for all rects.
        val nativeTextParser = nativeTextParser ?: return emptyList()
        if (rects.isEmpty()) return emptyList()
        return ArrayList<TextBlock>(rects.size).apply {
            // One TextBlock per text rect found, for every input rect in order. Its text comes
            // from getPageText(start, length), which fetches a parser again for each block.
            rects.forEach { rect ->
                nativeTextParser.textRectsBoundedByRect(rect, true, false, addPadding).forEach {
                    this.add(
                        TextBlock.create(
                            compoundPageIndex,
                            it.range,
                            listOf(it.rect),
                            getPageText(it.range.startPosition, it.range.length)
                        )
                    )
                }
            }
        }
    }

    // 0 when no parser is available.
    fun getPageTextLength(): Int = nativeTextParser?.count() ?: 0

    /**
     * @param startIndex Index of the first character to find rectangles.
     * @param length Number of characters to find rectangles.
     * @return Text range with rectangles that cover the specified chars.
     */
    fun getPageTextRange(startIndex: Int, length: Int): NativeTextRange? {
        return nativeTextParser?.textRectsForRange(startIndex, length)
    }

    /** @param addPadding Add padding around the text rectangles. */
    fun getPageTextRects(addPadding: Boolean): List<RectF> {
        val nativeTextParser = nativeTextParser ?: return emptyList()
        return nativeTextParser.textRects().run {
            // Padding is applied by taking markupRects instead of rects.
            nativeRectDescriptorsToRects(if (addPadding) markupRects else rects)
        }
    }

    /**
     * Gets document text rectangle from the PDF point. Coordinates are in PDF coordinate space. The
     * x and y coordinate of the point should be in the pages coordinate space. Don't make the mistake
     * by passing the coordinate form mMotionEvent into the function.
     */
    fun getTextRect(point: PointF, tolerance: Float): RectF? {
        return nativeTextParser?.textRectAt(point, tolerance)?.rect
    }

    /**
     * Gets all the text rectangles for a particular word. Coordinates are in PDF coordinate space.
     * The x and y coordinate of the point should be in the pages coordinate space. Don't make the
     * mistake by passing the coordinate form mMotionEvent into the function.
     *
     * @param tolerance Tolerance in points around the point if there is no text at the exact point.
     * @return The range that the word covers.
     */
    fun getWordAtPoint(x: Float, y: Float, tolerance: Float): NativeTextRange? {
        // Only the first word found is returned; null when there is no parser or no word.
        return nativeTextParser?.wordsAt(PointF(x, y), tolerance)?.firstOrNull()
    }

    fun renderSubRegionToBitmap(
        bitmap: Bitmap,
        startX: Int,
        startY: Int,
        fullPageWidth: Int,
        fullPageHeight: Int,
        config: NativePageRenderingConfig,
        cancellationToken: Int
    ): NativeRenderResult? {
        return nativePage?.renderPage(
            bitmap,
            startX,
            startY,
            fullPageWidth,
            fullPageHeight,
            config,
            cancellationToken
        )
    }

    fun renderToBitmapWithCache(
        bitmap: Bitmap,
        cache: PageBitmapCache,
        cacheKey: String,
        config: NativePageRenderingConfig,
        cancellationToken: Int
    ): NativeRenderResult? {
        // Goes through the native instance of the given cache, under cacheKey.
        return nativePage
            ?.renderPageWithCache(bitmap, cache.getNativeCacheInstance(), cacheKey, config, cancellationToken)
    }

    /**
     * Gets page text in the given range. The start coordinate is inclusive and the end points are
     * exclusive.
     *
     * @param start Start char index
     * @param length Characters count in range.
     * @return Range's page text for the specified range.
     */
    fun getPageText(start: Int, length: Int): String {
        val parser = nativeTextParser ?: return ""
        return parser.textForRange(start, length)
    }

    /**
     * Gets page text in the given PDF coordinate rectangle.
     *
     * @param rectF The area covered by the quad in the PDF coordinate space.
     * @return Range's page text for the specified range.
     */
    fun getPageText(rectF: RectF): String {
        val parser = nativeTextParser ?: return ""
        return parser.getTextForRect(rectF)
    }

    /**
     * Gets page texts for the given list of ranges. The start coordinate is inclusive and the end
     * points are exclusive.
     */
    fun getPageText(textBlocks: List<TextBlock>): String {
        val parser = nativeTextParser ?: return ""
        // Only each block's range is passed on; its rects are ignored.
        return parser.getTextForRanges(ArrayList<Range>(textBlocks.size).apply { textBlocks.forEach { add(it.range) } })
    }

    fun getPageTextRects(squareRect: RectF, addPadding: Boolean): List<RectF> {
        // Matches whole words only by default.
        return getPageTextRects(squareRect, addPadding, true)
    }

    fun getPageTextRects(
        squareRect: RectF,
        addPadding: Boolean,
        onlyFullWords: Boolean
    ): List<RectF> {
        val nativeTextParser = nativeTextParser ?: return emptyList()
        val rects =
            nativeTextParser.textRectsBoundedByRect(squareRect, true, onlyFullWords, addPadding)
        return nativeRectDescriptorsToRects(rects)
    }

    fun getPageTextRects(firstPoint: PointF, lastPoint: PointF): NativeTextRange? {
        return nativeTextParser?.textRectsBetweenPoints(firstPoint, lastPoint)
    }

    companion object {

        private const val LOG_TAG = "PSPDF.PdfPage"

        fun getPdfPage(
            nativeDocument: NativeDocument,
            @IntRange(from = 0) documentPageIndex: Int,
            @IntRange(from = 0) compoundPageIndex: Int
        ): PdfPage {
            return PdfPage(nativeDocument, documentPageIndex, compoundPageIndex)
        }
    }

    init {
        // Runs once per wrapper, so each getPdfPage call logs.
        PdfLog.d(LOG_TAG, "Loading page %d.", pageIndex)
    }
}
