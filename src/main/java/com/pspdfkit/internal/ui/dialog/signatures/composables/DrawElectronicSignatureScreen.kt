/*
 * Stacks the draw canvas, which takes all remaining height, above a bar holding the save chip and
 * an accept button. All state arrives as parameters and every change leaves through the callbacks,
 * so the screen keeps no state of its own. In fullscreen or landscape, the chip is centred and the
 * button sits at the centre end. Otherwise both sit at the bottom, at opposite sides.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.DrawElectronicSignatureCanvasView
import com.pspdfkit.internal.ui.dialog.signatures.SignatureCanvasView
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/** The draw tab: the canvas, the "save signature" chip and the accept button. */
@Composable
@Suppress("LongParameterList")
internal fun DrawElectronicSignatureScreen(
    canvasView: DrawElectronicSignatureCanvasView,
    isSaveSignatureChipSelected: Boolean,
    shouldShowSaveSignatureChip: Boolean,
    shouldShowAcceptSignatureFloatingActionButton: Boolean,
    isLandScape: Boolean,
    isFullScreen: Boolean,
    signatureCanvasListener: SignatureCanvasView.Listener,
    signatureOptions: ElectronicSignatureOptions,
    onSaveSignatureChipStateChanged: (Boolean) -> Unit,
    onAcceptSignatureClick: () -> Unit,
) {
    val wide = isFullScreen || isLandScape
    Column(Modifier.fillMaxSize()) {
        // The listener is set only in factory, which runs once when the view enters the
        // composition. A different listener passed later does not reach the canvas.
        AndroidView(
            factory = { canvasView.apply { setListener(signatureCanvasListener) } },
            modifier = Modifier.fillMaxWidth().weight(1f).testTag("PSPDF_SIGNATURE_CANVAS"),
        )
        Box(Modifier.fillMaxWidth()) {
            // Whether the chip shows and whether it is selected come from the two flags; toggles
            // leave through onSaveSignatureChipStateChanged.
            SaveSignature(
                isSaveChipVisible = shouldShowSaveSignatureChip,
                isSaveChipSelected = isSaveSignatureChipSelected,
                onSignatureSaveStateChange = onSaveSignatureChipStateChanged,
                modifier = Modifier
                    .padding(dimensionResource(R.dimen.pspdf__electronic_signature_save_signature_chip_padding))
                    .align(if (wide) Alignment.Center else Alignment.BottomStart)
                    .testTag("PSPDF_SAVE_SIGNATURE_CHIP"),
            )
            // The button animates in and out as the flag changes rather than appearing at once.
            androidx.compose.animation.AnimatedVisibility(
                visible = shouldShowAcceptSignatureFloatingActionButton,
                modifier = Modifier.padding(dimensionResource(R.dimen.pspdf__signatures_fab_margin))
                    .align(if (wide) Alignment.CenterEnd else Alignment.BottomEnd),
            ) {
                SignaturesFab(
                    modifier = Modifier.testTag("PSPDF_ACCEPT_SIGNATURE_FAB"),
                    iconRes = R.drawable.pspdf__ic_done,
                    contentColor = colorResource(R.color.pspdf__color_black),
                    fabColor = colorResource(R.color.pspdf__color_teal),
                    defaultElevation = dimensionResource(R.dimen.pspdf__signatures_fab_elevation),
                    onClick = onAcceptSignatureClick,
                )
            }
        }
    }
}
