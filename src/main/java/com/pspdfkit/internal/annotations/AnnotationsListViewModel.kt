/*
 * Keeps the annotation list's UI state in one StateFlow. Each setter uses update to replace it
 * with a copy that changes only its own fields, so observers see each change as a whole.
 * updateAnnotations rebuilds the shown list: it sorts the items by page, drops any incoming
 * headers and footers, and puts one page header before the first item of each page.
 * setDocumentConfigurations works out whether annotation editing is allowed.
 */
package com.pspdfkit.internal.annotations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.canEditAnnotationsAndIsEnabled
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.views.outline.annotations.ListItem

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AnnotationsListViewModel : ViewModel() {

    private val _state = MutableStateFlow(AnnotationsListState())
    val state: StateFlow<AnnotationsListState> = _state.asStateFlow()

    fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        _state.update { it.copy(themeConfiguration = themeConfiguration) }
    }

    fun setAnnotationEditingEnabled(annotationEditingEnabled: Boolean) {
        _state.update { it.copy(editAnnotationEnabled = annotationEditingEnabled) }
    }

    fun setAnnotationListReorderingEnabled(annotationListReorderingEnabled: Boolean) {
        _state.update { it.copy(reorderingEnabled = annotationListReorderingEnabled) }
    }

    fun setDocumentConfigurations(
        document: InternalPdfDocument?,
        configuration: PdfConfiguration?
    ) {
        // Editing is allowed only when both document and configuration are present and the feature
        // check passes. A null configuration short-circuits before canEditAnnotationsAndIsEnabled
        // is called.
        val editAnnotationsEnabled =
            document != null &&
                configuration != null &&
                Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration)

        _state.update {
            it.copy(
                configuration = configuration,
                annotationsEditingEnabled = editAnnotationsEnabled
            )
        }
    }

    fun updateAnnotations(annotations: List<ListItem>, isLoadingAnnotations: Boolean) {

        // sortedBy is stable, so items on the same page keep the order they came in.
        val sortedAnnotations = annotations.sortedBy { annotation -> annotation.pageIndex }
        val newListItems = mutableListOf<ListItem>()

        // Page index of the last added header; the new list is built from scratch, so none yet.
        var headerPageIndex = -1

        // Header and footer items in the input are dropped and headers are rebuilt. For example,
        // pages 3, 1, 1 give is header 1, a1, a1, header 3,
        // a3.
        sortedAnnotations.forEach { annotation ->
            if (
                annotation !is ListItem.PageHeaderListItem && annotation !is ListItem.FooterListItem
            ) {
                // If this is the first annotation in a page, add a header
                val pageIndex = annotation.pageIndex
                // Items with a negative pageIndex get no header. Because they sort first, they
                // appear before any header: pages -1 and 0 give a(-1), header 0, a(0).
                if (pageIndex != headerPageIndex && pageIndex > -1) {
                    newListItems.add(
                        ListItem.PageHeaderListItem(pageIndex)
                    )
                    // Store what is the page of the added header
                    pageIndex.also { headerPageIndex = it }
                }
                newListItems.add(annotation)
            }
        }

        // The loading flag is written in the same update as the list, so observers never see one
        // change without the other.
        _state.update { it.copy(annotations = newListItems, loadingAnnotationsList = isLoadingAnnotations) }
    }

    fun updateParentVisibility(visible: Boolean) {
        _state.update { it.copy(searchVisible = visible) }
    }

    companion object {
        val Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Each new view model starts from a default AnnotationsListState. The requested
                // modelClass is never checked, which is why the cast is unchecked.
                return AnnotationsListViewModel() as T
            }
        }
    }
}
