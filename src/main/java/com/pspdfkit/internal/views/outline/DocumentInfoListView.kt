/*
 * Shows a document's information as a tab of the outline view, drawing it with a Compose UI that
 * observes a view model shared across the hosting activity. Each added or removed listener goes
 * straight to the view model and is also kept in a local list. Every load with a non-null document
 * registers the stored listeners again before loading it, while a null document resets the view
 * model instead. Taps that toggle editing mode in the composable are passed directly to the view
 * model.
 */
package com.pspdfkit.internal.views.outline

import android.content.Context
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.annotation.UiThread
import androidx.appcompat.view.ContextThemeWrapper
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.pspdfkit.R
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.ThemeConfiguration
import com.pspdfkit.internal.documentinfo.DocumentInfoViewModel
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoComposable
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.theme.UiTheme
import com.pspdfkit.internal.ui.theme.getCustomUiColors
import com.pspdfkit.internal.utilities.ListenerList
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ThemeUtils
import com.pspdfkit.internal.utilities.resolveStyleAttribute
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener

internal class DocumentInfoListView(context: Context) : OutlineTab<DocumentInfoItem>(context) {
    // The view model is scoped to the hosting activity.
    private val viewModel: DocumentInfoViewModel by (context as ComponentActivity).viewModels {
        DocumentInfoViewModel.FACTORY
    }
    /**
     * Local copies of the registered listeners, which load replays into the view model.
     */
    private val viewModeListeners = ListenerList<OnDocumentInfoViewModeChangeListener>()
    private val saveListeners = ListenerList<OnDocumentInfoViewSaveListener>()

    init {
        // The resolved outline style wraps the context, so the Compose view picks up outline view
        // theming.
        val themedContext = ThemeUtils.resolveStyleAttribute(context, R.attr.pspdf__outlineViewStyle, R.style.PSPDFKit_OutlineView)
        addView(
            createComposeView(ContextThemeWrapper(context, themedContext)) {
                UiTheme(getCustomUiColors()) {
                    // Each new state emitted by the view model triggers recomposition with that
                    // state.
                    val state by viewModel.state.collectAsState()
                    DocumentInfoComposable(
                        Modifier.fillMaxSize(),
                        state,
                        { viewModel.toggleEditingMode(context) },
                    )
                }
            },
            LinearLayout.LayoutParams(-1, -2)
        )
    }

    fun addViewModeChangeListener(onDocumentInfoViewModeChangeListener: OnDocumentInfoViewModeChangeListener) {
        viewModeListeners.add(onDocumentInfoViewModeChangeListener)
        viewModel.addViewModeChangeListener(onDocumentInfoViewModeChangeListener)
    }

    fun addSaveListener(onDocumentInfoViewSaveListener: OnDocumentInfoViewSaveListener) {
        saveListeners.add(onDocumentInfoViewSaveListener)
        viewModel.addSaveListener(onDocumentInfoViewSaveListener)
    }

    fun removeViewModeChangeListener(onDocumentInfoViewModeChangeListener: OnDocumentInfoViewModeChangeListener) {
        viewModeListeners.remove(onDocumentInfoViewModeChangeListener)
        viewModel.removeViewModeChangeListener(onDocumentInfoViewModeChangeListener)
    }

    fun removeSaveListener(onDocumentInfoViewSaveListener: OnDocumentInfoViewSaveListener) {
        saveListeners.remove(onDocumentInfoViewSaveListener)
        viewModel.removeSaveListener(onDocumentInfoViewSaveListener)
    }

    override fun getTabButtonId(): Int {
        return R.id.pspdf__menu_pdf_outline_view_document_info
    }

    override fun getTitle(): String {
        return LocalizationUtils.getString(context, R.string.pspdf__document_info)
    }

    @UiThread
    override fun load(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        if (document != null) {
            // Re-register all stored listeners before loading the document.
            viewModeListeners.forEach { viewModel.addViewModeChangeListener(it) }
            saveListeners.forEach { viewModel.addSaveListener(it) }
            viewModel.loadDocument(context, document)
        } else {
            // The stored listener lists are left untouched, so a later load with a document
            // registers them again.
            viewModel.reset()
        }
    }

    override fun setThemeConfiguration(themeConfiguration: ThemeConfiguration) {
        // The theme is handed to the view model rather than applied to views here.
        viewModel.setThemeConfiguration(themeConfiguration)
    }
}
