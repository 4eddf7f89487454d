package com.dorderio.app.widget.stickerView

import com.dorderio.core.util.CoroutineScopeHolder
import com.dorderio.core.util.withTarget

/**
 * Runs [crop], then passes the referent of [scope] to [andDo].
 */
internal suspend fun <T> invalidateAfterCrop(scope: CoroutineScopeHolder<T>, crop: () -> Unit, andDo: (T) -> Unit) {
    // Crop runs first, so andDo receives the target after cropping has finished.
    crop()
    scope.withTarget { invalidateAndDo(this, andDo) }
}
