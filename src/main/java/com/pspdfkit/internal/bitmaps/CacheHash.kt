package com.pspdfkit.internal.bitmaps

import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import java.util.Objects

/** Hash of the options that change a page render: size, flags, redaction preview and text. */
internal fun calculateCacheHash(config: InternalPageRenderConfig): Int =
    Objects.hash(config.bitmapWidth, config.bitmapHeight, config.renderFlags, config.redactionPreviewEnabled, config.renderText)
