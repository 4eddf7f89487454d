package com.pspdfkit.compose.state

/**
 * Both operations suspend, so callers must invoke them from a coroutine or another suspend
 * function.
 */
public interface TextSelector {

    /**
     * Selects a word at the given position in the specified page.
     * @param pageIndex The index of the page containing the word.
     * @param x The x-coordinate of the position within the page.
     * @param y The y-coordinate of the position within the page.
     * @return `true` if the word is selected, `false` otherwise.
     */
    public suspend fun selectWordAtPoint(pageIndex: Int, x: Float, y: Float): Boolean

    /**
     * Clears the current text selection.
     */
    public suspend fun clearTextSelection()
}
