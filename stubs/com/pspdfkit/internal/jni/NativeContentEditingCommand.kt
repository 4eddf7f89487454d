/* Stand-in for the PDF SDK's native engine (the engine can't be had here): the content-editing commands. */
package com.pspdfkit.internal.jni

enum class NativeContentEditingCommand {
    AVAILABLE_FACES, GET_TEXT_BLOCKS, DETECT_PARAGRAPHS, CREATE_TEXT_BLOCK, LAYOUT, INSERT_TEXT, DELETE_RANGE, SET_SELECTION,
    APPLY_FORMAT, INSERT_CONTENT_REF, RESTORE, RENDER_TEXT_BLOCK, SAVE
}
