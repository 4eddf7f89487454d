package com.pspdfkit.internal.annotations.clipboard

/**
 * Callers must handle a null manager before copying or pasting.
 */
internal interface CopyPasteManagerProvider {

    /**
     * The provided [CopyPasteManager], or `null` if there is none.
     */
    val copyPasteManager: CopyPasteManager?
}
