package com.pspdfkit.internal.views.outline.annotations

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.undo.annotations.EditListener
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.isAnnotationRendered
import com.pspdfkit.internal.utilities.safelyDispose
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Collections
import java.util.EnumSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AnnotationListProvider(
    /** Currently listed annotation types. */
    var listedAnnotationTypes: EnumSet<AnnotationType>,
    private val listener: AnnotationProviderListener,
    /** A listener to be called once an annotation edit has been recorded.  */
    private val onEditRecordedListener: EditListener?
) {
    private val annotations = mutableListOf<ListItem>()

    /** The PdfDocument containing annotations to be listed. */
    var document: InternalPdfDocument? = null

    var annotationListReorderingEnabled = true

    var configuration: PdfConfiguration? = null

    private var annotationFetchDisposable: Disposable? = null

    private fun deleteAnnotation(annotationItem: ListItem.AnnotationListItem) {
        document?.annotationProvider?.removeAnnotationFromPage(annotationItem.annotation)
    }

    private fun clearFormElement(formElement: ListItem.FormListItem) {
        formElement.formElement.formField.reset()
    }

    /**
     * Actually allows removing the given item from the document.
     */
    private fun internalRemove(item: ListItem) {
        // Without a configuration nothing is removed, from either the document or the list.
        val configuration = configuration ?: return
        if (!item.canBeEdited(configuration)) {
            return
        }

        when (item) {
            is ListItem.AnnotationListItem -> {
                deleteAnnotation(item)
            }
            is ListItem.FormListItem -> {
                clearFormElement(item)
            }
            else -> return
        }
        // The item leaves the list only after the document was changed. Other item kinds stay
        // listed.
        this.annotations.remove(item)
    }

    fun onAnnotationSwap(
        annotation: ListItem,
        destinationAnnotation: ListItem,
        moveDirection: Int
    ) {
        // Only checks that the given list items can be reordered. The data source and the
        // position in the document are updated in swapZIndex().
        val configuration = configuration ?: return
        if (!annotation.canBeReordered(configuration)) {
            throw IllegalStateException("Annotations can't be reordered.")
        }

        if (annotation !is ListItem.AnnotationListItem && annotation !is ListItem.FormListItem) {
            throw IllegalStateException("Only list items that are annotations can be swapped.")
        }

        swapZIndex(annotation, destinationAnnotation, moveDirection)
    }

    /**
     * Swap annotations item in annotations list and display those changes both in the document as well
     * as the annotations list UI.
     */
    private fun swapZIndex(
        annotationItem: ListItem,
        destinationAnnotationItem: ListItem,
        moveDirection: Int
    ) {
        val document = this.document ?: return
        val fromIndex = this.annotations.indexOf(annotationItem)
        val toIndex = this.annotations.indexOf(destinationAnnotationItem)

        val annotation = annotationItem.annotation
        // The z-index is read from the item one step past the destination in the move direction,
        // not from destinationAnnotationItem. At the end of the list or of the page the
        // destination's own z-index is taken instead.
        val neighbour = this.annotations.getOrNull(toIndex + moveDirection)
            ?.takeIf { it.pageIndex == destinationAnnotationItem.pageIndex }
        val destinationAnnotation = (neighbour ?: destinationAnnotationItem).annotation
        val zIndexOffset = if (neighbour != null) moveDirection else 0

        if (annotation != null && destinationAnnotation != null) {
            // The document move runs asynchronously and is not tracked. The list below is
            // reordered at once, whether or not that move succeeds, and also when either item has
            // no annotation.
            document.annotationProvider
                .getZIndexAsync(destinationAnnotation)
                .flatMapCompletable { zIndex ->
                    document.annotationProvider.moveAnnotationAsync(annotation, zIndex + zIndexOffset)
                }.subscribe({}, { throwable ->
                    PdfLog.w(LOG_TAG, throwable, "Could not move annotation in the document.")
                })
        }

        // Move the item step by step to its new position in the list.
        if (fromIndex < toIndex) {
            // Adjacent swaps shift the item to toIndex and slide the items in between back by one.
            // For example, moving from 1 to 3 turns [a,b,c,d] into [a,c,d,b].
            for (i in fromIndex until toIndex) {
                Collections.swap(annotations, i, i + 1)
            }
        } else {
            for (i in fromIndex downTo toIndex + 1) {
                Collections.swap(annotations, i, i - 1)
            }
        }

        listener.onAnnotationsUpdated(annotations, false)
    }

    /**
     * Reloads the list of annotations from the document.
     */
    fun refreshAnnotations() {
        val currentDocument: InternalPdfDocument =
            document ?: return

        /* Teardown */
        annotationFetchDisposable = annotationFetchDisposable.safelyDispose()
        annotations.clear()
        listener.onAnnotationsUpdated(emptyList(), true)

        /* Setup */
        if (currentDocument.pageCount > MAX_PAGES_TO_CHECK) {
            PdfLog.w(
                LOG_TAG,
                "Only loading annotations from first $MAX_PAGES_TO_CHECK pages into annotation list."
            )
        }

        // flatMapSingle merges page results as each Single finishes. Appended order follows
        // completion, not necessarily page order. An error on any page ends the stream without the
        // completion callback.
        annotationFetchDisposable = Observable.range(0, Math.min(currentDocument.pageCount, MAX_PAGES_TO_CHECK))
            .flatMapSingle({ pageIndex -> getAnnotationListItemsForPage(currentDocument, pageIndex) }, false)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // doOnComplete sits before filter, so it runs even when every page was empty.
                // Clearing the disposable makes later updates report that loading has finished.
                listener.onAnnotationsUpdated(annotations, false)
                annotationFetchDisposable = null
            }
            .filter { baseListItems -> baseListItems.isNotEmpty() }
            .subscribe({ baseListItems ->
                annotations += baseListItems
                listener.onAnnotationsUpdated(annotations, true)
            }, { throwable ->
                PdfLog.w(LOG_TAG, throwable, "Could not load annotations for the annotation list.")
                annotationFetchDisposable = null
                listener.onAnnotationsUpdated(annotations, false)
            })
    }

    private fun getAnnotationListItemsForPage(document: PdfDocument, pageIndex: Int): Single<List<ListItem>> {
        // Each page's annotations are listed in reverse of the order returned by
        // getAnnotationsAsync.
        return document.annotationProvider.getAnnotationsAsync(pageIndex)
            .flatMap { pageAnnotations ->
                pageAnnotations.reverse()
                Observable.fromIterable(pageAnnotations)
            }.filter { annotation ->
                // Only add the annotation if it is among the listed annotation types and is rendered.
                listedAnnotationTypes.contains(annotation.type) && PresentationUtils.isAnnotationRendered(annotation)
            }.map { annotation ->

                when (annotation) {
                    is WidgetAnnotation -> {
                        // Widgets without a form element fall back to a plain annotation item.
                        annotation.formElement?.let {
                            ListItem.FormListItem(annotation, it, annotationListReorderingEnabled)
                        } ?: ListItem.AnnotationListItem(annotation, annotationListReorderingEnabled)
                    }
                    else -> {
                        ListItem.AnnotationListItem(annotation, annotationListReorderingEnabled)
                    }
                }
            }.toList(16)
    }

    /**
     * Removes all editable items from the list and from the document.
     */
    fun removeAllItems() {
        val configuration = configuration ?: return
        // Editable items are collected before launching, so the coroutine works on this snapshot
        // rather than on the live list.
        val itemsToRemove = annotations.filter { it.canBeEdited(configuration) }
        val formFieldsToClear = itemsToRemove.filterIsInstance<ListItem.FormListItem>()
        val annotationsToDelete = itemsToRemove.filterIsInstance<ListItem.AnnotationListItem>()

        // Launching on Main posts this block to run later, so the list is trimmed and the listener
        // notified before the document changes. Form fields are reset outside the compound edit.
        // Only annotation deletions are grouped into one recorded edit.
        CoroutineScope(Dispatchers.Main).launch {
            // Clear form fields.
            formFieldsToClear.forEach { formElement -> clearFormElement(formElement) }

            // Delete annotations.
            document?.annotationProvider?.let { annotationProvider ->
                annotationProvider.createCompoundEditForAction(onEditRecordedListener) {
                    annotationsToDelete.forEach { annotationItem ->
                        annotationProvider.removeAnnotationFromPage(annotationItem.annotation)
                    }
                }
            }
        }

        annotations.removeAll(itemsToRemove)
        // The loading flag is true only while a fetch disposable is still held.
        listener.onAnnotationsUpdated(annotations, annotationFetchDisposable != null)
    }

    /**
     * Removes the given (single) item from the list.
     */
    fun removeItem(item: ListItem) {
        internalRemove(item)
        listener.onAnnotationsUpdated(annotations, annotationFetchDisposable != null)
    }

    /**
     * Stops any ongoing annotation updates and frees up resources.
     */
    fun stopAnnotationUpdate() {
        // The items loaded so far are kept and reported as final.
        annotationFetchDisposable = annotationFetchDisposable.safelyDispose()
        listener.onAnnotationsUpdated(annotations, false)
    }

    companion object {
        private const val LOG_TAG = "PSPDF.AnnotListProvider"

        /**
         * Max number of pages to list annotations from.
         */
        private const val MAX_PAGES_TO_CHECK = 2000
    }

    internal interface AnnotationProviderListener {
        /**
         * Called once the annotations have been updated.
         * @param annotations The list of updated annotations. The callback should not retain a reference to this list.
         * @param isLoadingAnnotations If true, annotations are still being loaded in the background, otherwise
         * loading has finished.
         */
        fun onAnnotationsUpdated(annotations: List<ListItem>, isLoadingAnnotations: Boolean)
    }
}
