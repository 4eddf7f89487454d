package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment
import com.pspdfkit.internal.ui.dialog.signatures.ImageElectronicSignatureCanvasView
import com.pspdfkit.internal.ui.dialog.signatures.SignatureCanvasView

/**
 * Entry point for image signature tab.
 *
 * @param imageElectronicSignatureCanvasView Image signature canvas.
 * @param canvasListener Listener for canvas events.
 * @param imagePickerListener Listener used to provide the selected image.
 * @param onAcceptSignatureClicked Called when the accept signature button is clicked.
 * @param isAcceptFabVisible Whether the accept signature button is visible.
 * @param isSaveChipVisible Whether the save signature chip is visible.
 * @param isSaveChipSelected Whether the save signature chip is selected.
 * @param onSignatureSaveStateChange Called when the save signature chip is clicked.
 * @param isDeviceInLandscape Whether the device is in landscape mode.
 * @param hasSpaceForDialog Whether there is enough space for the dialog in the current configuration.
 * @param modifier Modifier to be applied to the [ImageElectronicSignatureScreen].
 */
@Composable
@Suppress("LongParameterList")
internal fun ImageElectronicSignatureScreen(
    imageElectronicSignatureCanvasView: ImageElectronicSignatureCanvasView,
    canvasListener: SignatureCanvasView.Listener,
    imagePickerListener: IntentChooserImagePickerFragment.OnImagePickedListener,
    onAcceptSignatureClicked: () -> Unit,
    isAcceptFabVisible: Boolean,
    isSaveChipVisible: Boolean,
    isSaveChipSelected: Boolean,
    onSignatureSaveStateChange: (Boolean) -> Unit,
    isDeviceInLandscape: Boolean,
    hasSpaceForDialog: Boolean,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // The layout counts as wide if either condition holds. Only a portrait device without room for
    // the dialog uses the narrow layout.
    val isLayoutWideEnough = hasSpaceForDialog || isDeviceInLandscape

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top
    ) {
        // The factory runs only when this view is first attached, so the listeners and background
        // set here are not reapplied if different ones are passed on recomposition. The weight
        // gives the canvas whatever height the divider and bottom row leave over.
        AndroidView(
            factory = {
                imageElectronicSignatureCanvasView.apply {
                    // The colour is resolved through the composition's context captured above.
                    setBackgroundColor(ContextCompat.getColor(context, R.color.pspdf__color_white))
                    setListener(canvasListener)
                    setOnImagePickedListener(imagePickerListener)
                }
            },
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
        )

        // The divider separating the canvas from the controls is drawn only in the wide layout.
        if (isLayoutWideEnough) {
            Divider(
                color = Color(0xFFA9A9AB),
                thickness = dimensionResource(id = R.dimen.pspdf__signatures_divider_height)
            )
        }

        Box(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // In the wide layout the chip sits centred in the row. In the narrow layout it sits at
            // the bottom start, opposite the button.
            SaveSignature(
                isSaveChipVisible = isSaveChipVisible,
                isSaveChipSelected = isSaveChipSelected,
                onSignatureSaveStateChange = onSignatureSaveStateChange,
                modifier = Modifier
                    .padding(
                        dimensionResource(
                            id = R.dimen.pspdf__electronic_signature_save_signature_chip_padding
                        )
                    )
                    .align(if (isLayoutWideEnough) Alignment.Center else Alignment.BottomStart)
            )

            // The alignment is on the animated wrapper, so the button keeps its place while it
            // fades in or out as isAcceptFabVisible changes.
            androidx.compose.animation.AnimatedVisibility(
                visible = isAcceptFabVisible,
                modifier = Modifier
                    .padding(dimensionResource(id = R.dimen.pspdf__signatures_fab_margin))
                    .align(if (isLayoutWideEnough) Alignment.CenterEnd else Alignment.BottomEnd),
            ) {
                SignaturesFab(
                    modifier = Modifier.testTag("PSPDF_ACCEPT_SIGNATURE_FAB"),
                    iconRes = R.drawable.pspdf__ic_done,
                    contentColor = colorResource(id = R.color.pspdf__color_black),
                    fabColor = colorResource(id = R.color.pspdf__color_teal),
                    defaultElevation = dimensionResource(id = R.dimen.pspdf__signatures_fab_elevation),
                    onClick = onAcceptSignatureClicked
                )
            }
        }
    }
}
