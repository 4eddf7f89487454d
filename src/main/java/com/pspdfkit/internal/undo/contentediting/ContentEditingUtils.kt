/*
 * Builds UndoData from a text block's update info by copying its version, selection and cursor and
 * leaving the last field null.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo

internal val TextBlock.undoData
    get() = updateInfo.undoData

internal val UpdateInfo.undoData
    get() = UndoData(
        version,
        selection,
        cursor,
        null
    )
