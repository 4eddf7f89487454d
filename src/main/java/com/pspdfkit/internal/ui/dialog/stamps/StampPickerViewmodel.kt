package com.pspdfkit.internal.ui.dialog.stamps

import android.graphics.PointF
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.annotations.stamps.StampPickerItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * View model for the stamp picker dialog.
 *
 * Holds the required data while the dialog is shown.
 */
class StampPickerViewmodel : ViewModel() {

    private val _stampData = MutableStateFlow(StampData())
    val stampData = _stampData.asStateFlow()

    /**
     * Null means no custom stamp is pending. Setting an item equal to the current one does not
     * re-emit.
     */
    private val _customStamp = MutableStateFlow<StampPickerItem?>(null)
    val customStampAnnotation: StateFlow<StampPickerItem?> = _customStamp.asStateFlow()

    /**
     * Updates the state for the input data from the view using the [StampData].
     */
    fun updateStampData(data: StampData) {
        // Replaces the whole state, including page index and touched point. StateFlow drops a
        // value equal to the current one, so no emission follows.
        _stampData.update { data }
    }

    fun updateStampCreatorOpen(customStampCreatorOpen: Boolean) {
        // update applies the copy atomically and retries on conflict, so concurrent field updates
        // such as page index and touched point don't overwrite each other.
        _stampData.update { state ->
            state.copy(
                customStampCreatorOpen = customStampCreatorOpen,
            )
        }
    }

    /**
     * Sets a custom stamp annotation that was dragged on the compose view.
     */
    fun updateCustomStampAnnotation(item: StampPickerItem?) {
        _customStamp.update { item }
    }

    /**
     * Updates the page index since it could change while the dialog is open.
     */
    fun updatePageIndex(index: Int) {
        _stampData.update { state ->
            state.copy(pageIndex = index)
        }
    }

    /**
     * Updates the touched point
     */
    fun updateTouchedPoint(point: PointF?) {
        _stampData.update { state ->
            state.copy(touchedPoint = point)
        }
    }

    /**
     * View model factory which is the default factory for this view model.
     */
    companion object {
        /**
         * Ignores modelClass and extras, so it must only be used to request StampPickerViewmodel.
         */
        val Factory: ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(
                    modelClass: Class<T>,
                    extras: CreationExtras,
                ): T {
                    return StampPickerViewmodel() as T
                }
            }
    }
}
