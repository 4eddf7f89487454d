package com.dorderio.app.widget.stickerView

import com.dorderio.app.utilities.showContextToast

/**
 * Calls [showContextToast] on the context of [view], if it has one.
 */
internal suspend fun showStickerContextToast(view: StickerView) {
    // A null context skips the toast without raising an error.
    view.context?.showContextToast()
}
