package com.dorderio.app.widget.stickerView

/**
 * Calls [andDo] with [view] and the [newSvg].
 */
internal suspend fun modifySvgAndDo(view: StickerView, andDo: (StickerView, String) -> Unit, newSvg: String) {
    // Passes newSvg unchanged, with the view as the first argument.
    andDo(view, newSvg)
}
