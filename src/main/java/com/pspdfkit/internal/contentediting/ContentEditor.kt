/*
 * Declares the content-editing operations on text blocks, and most of them return a
 * ContentEditingResult. The index-based helpers map character indexes to clusters through
 * TextBlock.characterIndexToCluster and then call the cluster-based methods, so an implementer
 * only has to supply the cluster forms. Replacing text is built from two calls made in order:
 * first the selection is set to the range, then text is inserted at it.
 */
package com.pspdfkit.internal.contentediting

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.command.CursorColor
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.command.SelectionColor
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.utils.Size
import java.util.UUID

internal interface ContentEditor {

    // -- basic operations METHODS --//
    fun insertText(textBlock: TextBlock, text: String, insertAt: Int? = null): ContentEditingResult<UpdateInfo>

    fun getTextBlocksEssentials(pageIndex: Int): ContentEditingResult<List<TextBlockEssentials>>

    fun detectTextParagraphsEssentials(pageIndex: Int): ContentEditingResult<List<TextBlockEssentials>>

    /**
     * Places a collapsed cursor at the cluster and passes no selection range.
     */
    fun setSelection(textBlock: TextBlock, cluster: Int): ContentEditingResult<UpdateInfo> = setSelection(textBlock, cluster, null)

    fun getFaceList(): List<FaceListEntry>

    fun applyFormat(textBlock: TextBlock, styleInfo: StyleInfo): ContentEditingResult<UpdateInfo>

    fun setAlignment(textBlock: TextBlock, newAlignment: Alignment): ContentEditingResult<UpdateInfo>

    fun setLineSpacingFactor(textBlock: TextBlock, newFactor: Float?): ContentEditingResult<UpdateInfo>

    fun setWidth(textBlock: TextBlock, newWidth: Float?): ContentEditingResult<UpdateInfo>

    fun deleteRangeByCluster(textBlock: TextBlock, startCluster: Int, endCluster: Int): ContentEditingResult<UpdateInfo>

    fun saveToDocument(): ContentEditingResult<Unit>

    fun saveToDocument(path: String, textBlocks: List<TextBlock>): ContentEditingResult<Unit>

    /**
     * insertAt is a character index, and it is converted to a cluster before it reaches
     * insertText.
     */
    fun insertTextByIndex(textBlock: TextBlock, text: String, insertAt: Int) = insertText(textBlock, text, textBlock.characterIndexToCluster(insertAt))

    fun replaceTextByIndex(textBlock: TextBlock, text: String, startIndex: Int, endIndex: Int) = replaceTextByCluster(textBlock, text, textBlock.characterIndexToCluster(startIndex), textBlock.characterIndexToCluster(endIndex))

    /**
     * Selects startCluster to endCluster and applies the style update that comes back to the
     * block. It then inserts with no position, so the text replaces the selection just made. When
     * start equals end, this becomes a plain insert at that cluster.
     */
    fun replaceTextByCluster(textBlock: TextBlock, text: String, startCluster: Int, endCluster: Int): ContentEditingResult<UpdateInfo> {
        textBlock.updateStyle(setSelection(textBlock, ClusterRange(startCluster, endCluster)).convertedJSONResult)
        return insertText(textBlock, text)
    }

    /**
     * Both character indexes are mapped to clusters first, so the delete covers whole clusters.
     */
    fun deleteRangeByIndex(textBlock: TextBlock, startIndex: Int, endIndex: Int) = deleteRangeByCluster(textBlock, textBlock.characterIndexToCluster(startIndex), textBlock.characterIndexToCluster(endIndex))

    /**
     * The overloads in this interface pass exactly one of cursor and selection and give null for
     * the other.
     */
    fun setSelection(textBlock: TextBlock, cursor: Int?, selection: ClusterRange?): ContentEditingResult<UpdateInfo>

    /**
     * An empty range such as ClusterRange(4, 4) is sent as a cursor at cluster 4, while a range
     * such as (2, 7) is sent as a selection.
     */
    fun setSelection(textBlock: TextBlock, clusterRange: ClusterRange): ContentEditingResult<UpdateInfo> = when {
        clusterRange.begin == clusterRange.end -> setSelection(textBlock, clusterRange.begin, null)
        else -> setSelection(textBlock, null, clusterRange)
    }

    /**
     * Each end is mapped to a cluster on its own, so two indexes that fall inside one cluster
     * collapse to a cursor.
     */
    fun setSelectionByIndex(textBlock: TextBlock, selStart: Int, selEnd: Int) = setSelection(textBlock, ClusterRange(textBlock.characterIndexToCluster(selStart), textBlock.characterIndexToCluster(selEnd)))

    fun renderTextBlock(pageIndex: Int, textBlock: TextBlock, transformation: Matrix, pageSize: Size, invertColors: Boolean, selectionColor: SelectionColor? = null, cursorColor: CursorColor? = null): ContentEditingResult<RenderTextBlockResult>
    fun insertContentRef(textBlock: TextBlock, insertAt: Int? = null, srcTextBlockId: UUID, srcVersion: Int, srcRange: ClusterRange? = null): ContentEditingResult<UpdateInfo>

    fun restore(textBlock: TextBlock, version: Int, externalControlState: ExternalControlState): ContentEditingResult<UpdateInfo>

    fun createTextBlock(pageIndex: Int): ContentEditingResult<TextBlock>

    /**
     * Unlike createTextBlock, this returns the block itself, or null, instead of a
     * ContentEditingResult.
     */
    fun createTextBlockAndStartEditing(pageIndex: Int): TextBlock?
}
