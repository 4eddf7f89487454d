/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a document's annotations kept in memory, in z-order per page. */
package com.pspdfkit.internal.annotations

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider

interface InternalAnnotationProvider : AnnotationProvider {
    fun getAnnotation(pageIndex: Int, objectNumber: Int): Annotation?
    fun moveAnnotation(pageIndex: Int, fromIndex: Int, toIndex: Int)
}

class AnnotationProviderImpl : InternalAnnotationProvider {
    private val pages = HashMap<Int, MutableList<Annotation>>()
    private var nextObjectNumber = 1
    val updateListeners = ArrayList<(Annotation) -> Unit>()

    @Synchronized
    fun addAnnotationToPage(annotation: Annotation) {
        if (annotation.objectNumber == Int.MIN_VALUE) annotation.objectNumber = nextObjectNumber++
        pages.getOrPut(annotation.pageIndex) { ArrayList() }.add(annotation)
    }

    @Synchronized
    override fun getAnnotations(pageIndex: Int): List<Annotation> = ArrayList(pages[pageIndex] ?: emptyList())

    @Synchronized
    override fun getAnnotation(pageIndex: Int, objectNumber: Int): Annotation? = pages[pageIndex]?.find { it.objectNumber == objectNumber }

    @Synchronized
    override fun moveAnnotation(pageIndex: Int, fromIndex: Int, toIndex: Int) {
        val list = pages[pageIndex] ?: throw IndexOutOfBoundsException("No annotations on page $pageIndex")
        list.add(toIndex, list.removeAt(fromIndex))
    }

    fun notifyAnnotationUpdated(annotation: Annotation) {
        updateListeners.forEach { it(annotation) }
    }
}
