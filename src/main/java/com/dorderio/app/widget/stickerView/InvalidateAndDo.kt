package com.dorderio.app.widget.stickerView

/**
 * Executes [andDo] with the given [target].
 */
internal suspend fun <T> invalidateAndDo(target: T, andDo: (T) -> Unit) {
    // Runs andDo directly in the caller's coroutine; nothing is dispatched or delayed.
    andDo(target)
}
