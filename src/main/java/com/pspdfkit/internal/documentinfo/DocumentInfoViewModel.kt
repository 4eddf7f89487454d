/*
 * Keeps the document info screen's state in a state flow and drives it through edit and save
 * actions. loadDocument must come first: it stores the document, records whether it is read-only
 * and publishes the info groups. toggleEditingMode then switches editing mode on or off, unless a
 * registered view-mode listener claims the change. On leaving editing mode, each item's value is
 * written into the document metadata and a save runs on viewModelScope, after which save listeners
 * are notified and editing mode ends with a success or failure flag.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.configuration.theming.ThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.internal.utilities.ListenerList
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * View model for handling the document info screen state and logic.
 */
internal class DocumentInfoViewModel : ViewModel() {

    /**
     * Stays null until loadDocument runs; while it is null, applyInfoItem and saveChanges do
     * nothing with the document.
     */
    private var pdfDocument: InternalPdfDocument? = null

    /**
     * The default state is read-only with no groups, so leaving editing mode before loadDocument
     * has run only marks the save as failed.
     */
    private val mutableState = MutableStateFlow(DocumentInfoState())

    /**
     * The state of the document info screen which can be used by the view to render the UI easily.
     * We have a backing property to ensure immutable state can't be modified from the view.
     */
    val state = mutableState.asStateFlow()

    private val viewModeListeners = ListenerList<OnDocumentInfoViewModeChangeListener>()
    private val saveListeners = ListenerList<OnDocumentInfoViewSaveListener>()

    /**
     * Catches anything thrown inside the save coroutine, whether from saveIfModified or from a
     * save listener, and turns it into the same end state as a failed save.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Leave editing mode and mark saving as failed.
            mutableState.update {
                it.copy(
                    isInEditingMode = false,
                    savedFailed = true
                )
            }
        }
    }

    fun addSaveListener(listener: OnDocumentInfoViewSaveListener) {
        saveListeners.addListener(listener)
    }

    fun addViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        viewModeListeners.addListener(listener)
    }

    fun setThemeConfiguration(themeConfiguration: ThemeConfiguration) {
        // Also clears savedFailed, so a stale save error is not shown again after the theme is
        // applied.
        mutableState.update { it.copy(themeConfiguration = themeConfiguration, savedFailed = false) }
    }

    fun toggleEditingMode(context: Context) {
        if (state.value.isInEditingMode) {
            // Exiting editing mode
            if (viewModeListeners.isNotEmpty()) {
                // The first listener that returns true stops the loop, so later listeners are not
                // called and the state is left unchanged, which keeps the screen in editing mode.
                for (listener in viewModeListeners) {
                    if (listener.onDocumentInfoViewEditingModeExit()) {
                        // Don't update the state because the callback told us to handle that.
                        return
                    }
                }
            }

            // Metadata is updated before saveChanges so that the save sees the edited values. On a
            // read-only document the edits still reach the in-memory metadata even though no save
            // follows.
            state.value.list.forEach { group -> group.items.forEach { applyInfoItem(context, it!!) } }
            saveChanges()
        } else {
            // Entering editing mode
            if (viewModeListeners.isNotEmpty()) {
                for (listener in viewModeListeners) {
                    if (listener.onDocumentInfoViewEditingModeEnter()) {
                        // Don't update the state because the callback told us to handle that.
                        return
                    }
                }
            }

            // Entering editing mode also clears any earlier save failure.
            mutableState.update { it.copy(isInEditingMode = true, savedFailed = false) }
        }
    }

    /**
     * Applies the edited item value to the PDF document metadata.
     */
    private fun applyInfoItem(context: Context, infoItem: DocumentInfoItem) {
        val metadata = pdfDocument?.pdfMetadata ?: return

        when (infoItem.type) {
            DocumentInfoItem.Type.TITLE -> metadata.title = infoItem.getLabelValue(context)
            DocumentInfoItem.Type.AUTHOR -> metadata.author = infoItem.getLabelValue(context)
            DocumentInfoItem.Type.SUBJECT -> metadata.subject = infoItem.getLabelValue(context)
            // Splits on a comma followed by exactly one whitespace character, for example "pdf,
            // android" becomes ["pdf", "android"]. Text such as "a,b" stays a single keyword, and
            // trailing empty entries are dropped, so "a, " gives ["a"].
            DocumentInfoItem.Type.KEYWORDS -> metadata.keywords =
                listOf(*infoItem.getLabelValue(context).split(",\\s".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
            DocumentInfoItem.Type.PAGE_BINDING -> {
                // Assumes every PAGE_BINDING item is a PageBindingDocumentInfoItem. UNKNOWN is
                // never written, so the document keeps its current binding in that case.
                val bindingItemState = infoItem as PageBindingDocumentInfoItem
                if (bindingItemState.pageBinding != PageBinding.UNKNOWN) {
                    pdfDocument?.pageBinding = bindingItemState.pageBinding
                }
            }

            else -> {}
        }
    }

    private fun saveChanges() {
        // If the document is read-only, do not attempt to save changes.
        if (state.value.isReadOnly) {
            // No save is attempted here. Editing mode ends at once and the failure flag is raised.
            mutableState.update {
                it.copy(
                    isInEditingMode = false,
                    savedFailed = true
                )
            }
            return
        }

        val document = pdfDocument ?: return

        // The save runs asynchronously, so isInEditingMode stays true until saveIfModified
        // returns. The coroutine is cancelled if the view model is cleared first.
        viewModelScope.launch(exceptionHandler) {
            // Any false result is reported as savedFailed, whatever its cause.
            val saved = document.saveIfModified()

            if (saveListeners.isNotEmpty()) {
                for (listener in saveListeners) {
                    // Save listeners are notified whether or not saving succeeded, and before the
                    // state changes.
                    listener.onDocumentInfoChangesSaved(document)
                }
            }

            mutableState.update {
                it.copy(
                    isInEditingMode = false,
                    savedFailed = !saved
                )
            }
        }
    }

    /**
     * Replaces any earlier document. Editing mode and savedFailed are left as they were.
     */
    fun loadDocument(context: Context, pdfDocument: InternalPdfDocument) {
        this.pdfDocument = pdfDocument

        // Check if the document is read only.
        val isReadOnly = pdfDocument.isReadOnly

        // Create document info groups from the PDF document.
        val groups = provideItems(context, pdfDocument)

        mutableState.update {
            it.copy(
                isReadOnly = isReadOnly,
                list = groups
            )
        }
    }

    fun removeViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        viewModeListeners.removeListener(listener)
    }

    fun removeSaveListener(listener: OnDocumentInfoViewSaveListener) {
        saveListeners.removeListener(listener)
    }

    /**
     * Restores the default state only. The stored document and all listeners are kept.
     */
    fun reset() {
        mutableState.update { DocumentInfoState() }
    }

    companion object {
        internal val FACTORY: ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    // Ignores modelClass and extras and always builds a new DocumentInfoViewModel
                    // through an unchecked cast.
                    return DocumentInfoViewModel() as T
                }
            }
    }
}
