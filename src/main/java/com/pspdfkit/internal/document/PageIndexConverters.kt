package com.pspdfkit.internal.document

/** Adapter positions equal page indexes. */
class DefaultPageIndexConverter : PageIndexConverter {
    override fun getAdapterIndexFromPageIndex(pageIndex: Int) = pageIndex
    override fun getPageIndexFromAdapterIndex(adapterIndex: Int) = adapterIndex
}

/** Right-to-left double pages in a vertical list: the two pages of each spread swap places. */
class RtlVerticalDoublePageIndexConverter(private val pageCount: Int, private val firstPageAlwaysSingle: Boolean) : PageIndexConverter {
    private fun mirror(index: Int): Int {
        if (firstPageAlwaysSingle && index == 0) return 0
        val offset = if (firstPageAlwaysSingle) 1 else 0
        val inSpread = (index - offset) % 2
        val partner = if (inSpread == 0) index + 1 else index - 1
        return if (partner < pageCount) partner else index
    }

    override fun getAdapterIndexFromPageIndex(pageIndex: Int) = mirror(pageIndex)
    override fun getPageIndexFromAdapterIndex(adapterIndex: Int) = mirror(adapterIndex)
}
