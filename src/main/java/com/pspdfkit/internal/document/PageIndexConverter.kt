package com.pspdfkit.internal.document

import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.document.PageBinding
import com.pspdfkit.document.PdfDocument
import kotlin.jvm.JvmStatic

interface PageIndexConverter {

    /**
     * Given a page index this will return the adapter position that corresponds to it.
     *
     * @param pageIndex the index of the page which position in the adapter we want to know.
     * @return the position of the page in the adapter.
     */
    fun getAdapterIndexFromPageIndex(pageIndex: Int): Int

    /**
     * Given an adapter position this will return the page index that is being rendered at it.
     *
     * @param adapterIndex the position in the adapter of the page we want to know the index.
     * @return the index of the page that is being rendered in the adapter at the specified position.
     */
    fun getPageIndexFromAdapterIndex(adapterIndex: Int): Int

    companion object {
        @JvmStatic
        fun createPageIndexConverterForDocument(
            document: PdfDocument,
            configuration: PdfConfiguration,
            useDoublePage: Boolean,
        ): PageIndexConverter = when {
            // Right-edge binding with horizontal scrolling mirrors every index, whether or not
            // pages are shown in pairs.
            document.pageBinding == PageBinding.RIGHT_EDGE && configuration.scrollDirection == PageScrollDirection.HORIZONTAL -> {
                RtlPageIndexConverter(document.pageCount)
            }
            // With vertical scrolling, right-edge binding only needs its own mapping when pages
            // are paired. Every other combination, including single vertical pages, keeps natural
            // order.
            document.pageBinding == PageBinding.RIGHT_EDGE && configuration.scrollDirection == PageScrollDirection.VERTICAL && useDoublePage -> {
                RtlVerticalDoublePageIndexConverter(document.pageCount, firstPageAlwaysSingle = configuration.isFirstPageAlwaysSingle)
            }
            else -> DefaultPageIndexConverter()
        }
    }
}
