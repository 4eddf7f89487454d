/*
 * Exposes the sticker view's invalidate call as a suspending function for coroutine callers.
 */
package com.dorderio.app.widget.stickerView

/**
 * Invalidates the [view].
 */
internal suspend fun invalidateStickerView(view: StickerView) {
    view.invalidate()
}
