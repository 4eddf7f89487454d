package com.pspdfkit.internal.ui.dialog.signatures

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy

internal class AddNewSignatureContent(private val dialogLayout: SignaturePickerDialogLayout) {

    @Composable
    fun AnimatedVisibilityScope.Content() {
        // The factory hands back the dialog's existing add-new layout rather than building a new
        // view, and sets its id, checkbox and listener.
        AndroidView(
            factory = { context ->
                dialogLayout.addNewSignatureLayout.apply {
                    id = R.id.pspdf__signature_layout_add_new_signature
                    // The store checkbox appears only for SAVE_IF_SELECTED, because only that
                    // strategy lets the user choose whether to keep the signature.
                    setStoreSignatureCheckboxVisible(
                        dialogLayout.savingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED,
                    )
                    setListener(dialogLayout)
                }
            },
        )
    }
}
