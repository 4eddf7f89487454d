/*
 * Shows a chip for saving the signature, an Android view embedded in Compose, that animates in and
 * out with isSaveChipVisible and tells the caller each time its selected state is toggled.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.SaveSignatureChip

@Composable
fun SaveSignature(
    isSaveChipVisible: Boolean,
    isSaveChipSelected: Boolean,
    onSignatureSaveStateChange: (Boolean) -> Unit,
    modifier: Modifier,
) {
    AnimatedVisibility(visible = isSaveChipVisible, modifier = modifier) {
        Box {
            AndroidView(
                factory = {
                    SaveSignatureChip(it).apply {
                        setText(it.getString(R.string.pspdf__electronic_signature_save_signature))
                        // The factory runs only when the view is first created, so
                        // isSaveChipSelected sets the starting selection; after that the chip
                        // keeps its own state.
                        this.isSelected = isSaveChipSelected
                        setOnClickListener {
                            // Toggle the chip and report the new state.
                            this.isSelected = !this.isSelected
                            // The caller gets the value just after it flips, for example false
                            // when an unselected chip is tapped.
                            onSignatureSaveStateChange(this.isSelected)
                        }
                    }
                }
            )
        }
    }
}
