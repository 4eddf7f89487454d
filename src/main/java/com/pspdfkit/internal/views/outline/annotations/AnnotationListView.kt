/*
 * Lists a document's annotations and form widgets by page in a Compose view. The provider loads
 * every annotation type except NONE, LINK and POPUP and reports the rows back through
 * onAnnotationsUpdated; the view model holds them as state for the Compose list. Delete, reorder
 * and clear-all actions from the list go straight to the provider, while taps go only to
 * onAnnotationTapListener. load stops the running update before the provider gets a new document
 * and configuration.
 */
package com.pspdfkit.internal.views.outline.annotations

import android.content.Context
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.annotations.AnnotationsListViewModel
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.configuration.theming.ThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.annotations.AnnotationsListComposable
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.undo.annotations.EditListener
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.views.outline.OutlineTab
import java.util.EnumSet

/**
 * Outline tab listing the document's annotations by page: the provider loads and changes them in
 * the document, the view model groups them for the list.
 */
internal class AnnotationListView(context: Context, editListener: EditListener? = null) :
    OutlineTab<ListItem>(context), AnnotationListProvider.AnnotationProviderListener {

    /**
     * Scoped to the hosting activity, so the context must be a ComponentActivity, and each request
     * for it from the same activity gets the same instance.
     */
    private val viewModel: AnnotationsListViewModel by (context as ComponentActivity).viewModels {
        AnnotationsListViewModel.Factory
    }

    /**
     * complementOf keeps every annotation type but the three listed; this view is the listener
     * that receives the loaded rows.
     */
    private val provider = AnnotationListProvider(
        EnumSet.complementOf(EnumSet.of(AnnotationType.NONE, AnnotationType.LINK, AnnotationType.POPUP)),
        this,
        editListener,
    )

    /** Called with the annotation of a tapped row. */
    var onAnnotationTapListener: ((Annotation) -> Unit)? = null

    /**
     * The Compose list fills the whole tab.
     */
    init {
        addView(
            createComposeView(context) {
                val state by viewModel.state.collectAsState()
                // Rows without an annotation, such as page headers and the footer, ignore taps.
                AnnotationsListComposable(
                    state = state,
                    onItemClick = { item -> item.annotation?.let { onAnnotationTapListener?.invoke(it) } },
                    onDeleteConfirmed = provider::removeItem,
                    onItemPositionSet = provider::onAnnotationSwap,
                    onClearAll = provider::removeAllItems,
                    modifier = Modifier.fillMaxSize(),
                )
            },
            LinearLayout.LayoutParams(-1, -1),
        )
    }

    /**
     * Set on both so that the provider's behaviour and the list's drag state agree.
     */
    fun setAnnotationListReorderingEnabled(enabled: Boolean) {
        provider.annotationListReorderingEnabled = enabled
        viewModel.setAnnotationListReorderingEnabled(enabled)
    }

    fun setParentVisible(visible: Boolean) {
        viewModel.updateParentVisibility(visible)
    }

    /**
     * The loading flag is passed along so the list can show a loading state while rows still
     * arrive.
     */
    override fun onAnnotationsUpdated(annotations: List<ListItem>, isLoadingAnnotations: Boolean) {
        viewModel.updateAnnotations(annotations, isLoadingAnnotations)
    }

    override fun getTabButtonId(): Int = R.id.pspdf__menu_pdf_outline_view_annotations

    override fun getTitle(): String = LocalizationUtils.getString(context, R.string.pspdf__annotations)

    override fun load(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        // Stopped before the document is swapped, so the update running for the previous document
        // is ended first.
        provider.stopAnnotationUpdate()
        provider.document = document
        provider.configuration = configuration
        viewModel.setDocumentConfigurations(document, configuration)
        // A missing document clears the list at once, marked as not loading, without asking the
        // provider.
        if (document != null) provider.refreshAnnotations() else viewModel.updateAnnotations(emptyList(), false)
    }

    /**
     * Only an outline theme is applied; any other theme configuration is ignored.
     */
    override fun setThemeConfiguration(themeConfiguration: ThemeConfiguration) {
        (themeConfiguration as? OutlineViewThemeConfiguration)?.let(viewModel::applyTheme)
    }
}
