/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a document's annotations kept in memory, in z-order per page. */
package com.pspdfkit.internal.annotations

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.internal.undo.annotations.EditListener
import com.pspdfkit.undo.edit.CompoundEdit
import com.pspdfkit.undo.edit.Edit
import com.pspdfkit.undo.edit.annotations.AnnotationAddRemoveEdit
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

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

    private var compoundEdits: MutableList<Edit>? = null

    /** Removes [annotation] from its page; records the removal when inside [createCompoundEditForAction]. */
    @Synchronized
    fun removeAnnotationFromPage(annotation: Annotation) {
        if (pages[annotation.pageIndex]?.remove(annotation) == true) {
            compoundEdits?.add(AnnotationAddRemoveEdit(annotation.pageIndex, annotation.objectNumber, true))
        }
    }

    /** Runs [action] and hands the edits it made to [listener] as one compound edit. */
    fun createCompoundEditForAction(listener: EditListener?, action: () -> Unit) {
        val edits = ArrayList<Edit>()
        synchronized(this) { compoundEdits = edits }
        try {
            action()
        } finally {
            synchronized(this) { compoundEdits = null }
        }
        if (edits.isNotEmpty()) listener?.onEdit(CompoundEdit(edits))
    }

    /** The z-index of [annotation] on its page (0 is the bottom). */
    fun getZIndexAsync(annotation: Annotation): Single<Int> = Single.fromCallable {
        synchronized(this) {
            pages[annotation.pageIndex]?.indexOf(annotation)?.takeIf { it >= 0 }
                ?: throw IllegalArgumentException("Annotation is not on page ${annotation.pageIndex}")
        }
    }

    /** Moves [annotation] to [zIndex] on its page (clamped to the page's annotations). */
    fun moveAnnotationAsync(annotation: Annotation, zIndex: Int): Completable = Completable.fromAction {
        synchronized(this) {
            val list = pages[annotation.pageIndex] ?: return@fromAction
            val from = list.indexOf(annotation)
            if (from >= 0) moveAnnotation(annotation.pageIndex, from, zIndex.coerceIn(0, list.size - 1))
        }
    }
}
