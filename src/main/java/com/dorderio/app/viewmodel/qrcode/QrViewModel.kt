package com.dorderio.app.viewmodel.qrcode

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** A picker the QR code panel opens over the editor. */
abstract class QrViewModal {
    object CodeColorPicker : QrViewModal()
    object BackgroundColorPicker : QrViewModal()
}

/** What the QR code panel shows: the open [modal], if any. */
class QrViewState(val modal: QrViewModal? = null)

/** The QR code panel of the editor: its colours and the picker it opens. */
class QrViewModel : ViewModel() {
    private val mutableState = MutableStateFlow(QrViewState())
    val state: StateFlow<QrViewState> = mutableState

    var codeColor: Int? = null
    var backgroundColor: Int? = null

    /** Opens [modal]; null closes the open one. */
    fun showModal(modal: QrViewModal?) {
        mutableState.value = QrViewState(modal)
    }
}
