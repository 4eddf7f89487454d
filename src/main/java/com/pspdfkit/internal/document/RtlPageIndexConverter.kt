package com.pspdfkit.internal.document

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Converter that maps page indices to adapter positions and vice versa in right to left manner.
 */
@StabilityInferred(parameters = 1)
class RtlPageIndexConverter(
    /** Number of pages in the document. */
    private val pageCount: Int,
) : PageIndexConverter {

    /**
     * Mirrors the given pageIndex or adapterIndex to map it from right to left and vice versa.
     */
    private fun invert(position: Int) = (pageCount - 1) - position

    /**
     * Mirroring is its own inverse, so both directions share it. With 5 pages, index 0 maps to 4
     * and 4 maps to 0.
     */
    override fun getAdapterIndexFromPageIndex(pageIndex: Int) = invert(pageIndex)

    override fun getPageIndexFromAdapterIndex(adapterIndex: Int) = invert(adapterIndex)
}
