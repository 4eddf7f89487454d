package com.pspdfkit.internal.views.outline.embed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.document.files.EmbeddedFilesProvider
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every state change goes through copy(), so updating one field keeps the others as they were.
 */
internal class EmbeddedFilesViewModel : ViewModel() {

    /** The embedded files view state. */
    private val _state: MutableStateFlow<EmbeddedFilesState> = MutableStateFlow(EmbeddedFilesState())

    /** The embedded files view read only state. */
    val state: StateFlow<EmbeddedFilesState> = _state.asStateFlow()

    companion object {
        // modelClass and extras are ignored and the cast is unchecked, so this factory must only
        // be asked for EmbeddedFilesViewModel.
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras) =
                EmbeddedFilesViewModel() as T
        }
    }

    /**
     * Applies the outline view theme configuration.
     */
    fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration?) {
        // update() retries the copy if another update ran at the same time, so theme and file
        // changes don't overwrite each other.
        _state.update {
            it.copy(themeConfiguration = themeConfiguration)
        }
    }

    /**
     * Obtain embedded files from a document and update the state.
     *
     * @param provider The provider that lists the embedded files.
     * @param includeFileAnnotation Whether files from file annotations are included.
     */
    fun getEmbeddedFiles(
        provider: EmbeddedFilesProvider?,
        includeFileAnnotation: Boolean
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // A null provider sets embeddedFiles to null, which clears any earlier list. The
            // coroutine is cancelled when the ViewModel is cleared.
            val embeddedFiles = provider?.getEmbeddedFiles(includeFileAnnotation)
            _state.update {
                it.copy(embeddedFiles = embeddedFiles)
            }
        }
    }
}
