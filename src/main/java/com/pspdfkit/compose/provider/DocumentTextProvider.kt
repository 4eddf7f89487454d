package com.pspdfkit.compose.provider

import android.graphics.RectF
import androidx.annotation.IntRange
import androidx.compose.ui.geometry.Rect

/**
 * Page indices start at zero. Character indices and lengths are specific to each implementation,
 * so they only make sense when passed back to that same implementation.
 */
interface DocumentTextProvider {

    /**
     * Implementation defined text range, must have something
     * that uniquely identifies the range so that it can be differentiate from
     * another identical range. It can be a character index or a rect.
     * It must implement equals and hashCode methods.
     */
    data class TextRange(val pageIndex: Int, val start: Int, val length: Int, val textBlocks: List<Rect>)

    /**
     * Returns the amount of characters on this page
     * @param [pageIndex] the index of the page
     * @return the amount of characters on the page
     */
    fun getPageTextLength(@IntRange(from = 0) pageIndex: Int): Int

    /**
     * Returns all characters on the page with the given index.
     * @param [pageIndex] the index of the page
     * @return all characters on the page as string
     */
    fun getPageText(@IntRange(from = 0) pageIndex: Int): String

    /**
     * @param [pageIndex] the index of the page
     * @param [start] character index within the page (specific for your implementation)
     * @param [length] amount of characters
     */
    fun getPageText(@IntRange(from = 0) pageIndex: Int, start: Int, length: Int): String

    /**
     * Returns the characters's bounds
     * @param [pageIndex] the index of the page
     * @param [startIndex] character index within the page (specific for your implementation)
     * @param [length] amount of characters
     * @param [markupPadding] Whether to use the PDF font padding box (true) or the font bounding box
     *  (false) when determining the rectangle - PSPDFKit always tries to return glyph dimensions as
     *  precisely as possible, but as these aren't always available, it relies on metadata provided by
     *  the PDF font being used.
     * @return the character bounds as a List without merging or grouping (e.g one rect per character)
     */
    fun getPageTextRects(
        @IntRange(from = 0) pageIndex: Int,
        startIndex: Int,
        length: Int,
        markupPadding: Boolean
    ): List<Rect>

    /**
     * Returns the page text that lies within rect. It selects by area, unlike the other overloads,
     * which select by character index and length.
     */
    fun getPageText(@IntRange(from = 0) pageIndex: Int, rect: RectF): String

    /**
     * Finds the word at (x, y) within tolerance, or returns null if there is none. markupPadding
     * picks the box, as in getPageTextRects.
     */
    fun getWordAtPoint(pageIndex: Int, x: Float, y: Float, tolerance: Float,
                       markupPadding: Boolean): TextRange?

    /**
     * @param [pageIndex] the index of the page.
     * @param [x] The PDF point X coordinate
     * @param [y] The PDF point Y coordinate
     * @returns the index of the text element within the page
     */
    fun getCharIndexAt(@IntRange(from = 0) pageIndex: Int, x: Float, y: Float): Int
}
