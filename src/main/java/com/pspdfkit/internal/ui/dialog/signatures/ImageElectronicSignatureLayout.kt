/*
 * Backs the image tab with a ComposeView showing ImageElectronicSignatureScreen around its canvas
 * view. This layout listens both to the canvas and to the image picker. A picked URI is decoded
 * into the canvas, and the canvas callbacks show or hide the accept button through Compose state.
 * Accepting builds a black Signature from the bitmap and reports it, with the save chip's
 * selection, to the layout listener.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.RelativeLayout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.ImageElectronicSignatureScreen
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions
import com.pspdfkit.utils.PdfLog
import java.io.IOException

/** The image tab: a picked image becomes the signature. */
@SuppressLint("ViewConstructor")
internal class ImageElectronicSignatureLayout(context: Context, options: ElectronicSignatureOptions) :
    ElectronicSignatureLayout(context), SignatureCanvasView.Listener, IntentChooserImagePickerFragment.OnImagePickedListener {

    /**
     * The screen receives this same instance, and getCanvasView returns it.
     */
    private val canvasView = ImageElectronicSignatureCanvasView(context)
    /**
     * These are Compose state, so changing them recomposes the screen.
     */
    private val isAcceptFabVisible = mutableStateOf(false)
    private val isSaveChipSelected = mutableStateOf(false)

    init {
        // This is computed once at construction and not re-evaluated later.
        val hasSpaceForDialog = DeviceUtils.hasSpaceForDialog(
            context.resources, R.dimen.pspdf__electronic_signature_dialog_width, R.dimen.pspdf__electronic_signature_dialog_height)
        val composeView = createComposeView(context) {
            ImageElectronicSignatureScreen(
                imageElectronicSignatureCanvasView = canvasView,
                canvasListener = this,
                imagePickerListener = this,
                onAcceptSignatureClicked = ::onAcceptSignatureClick,
                isAcceptFabVisible = isAcceptFabVisible.value,
                isSaveChipVisible = options.signatureSavingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED,
                isSaveChipSelected = isSaveChipSelected.value,
                onSignatureSaveStateChange = { isSaveChipSelected.value = it },
                isDeviceInLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE,
                hasSpaceForDialog = hasSpaceForDialog,
                modifier = Modifier.fillMaxSize(),
            )
        }
        addView(composeView, RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onImagePicked(uri: Uri) {
        try {
            // If no stream opens, nothing changes. If the data cannot be decoded, decodeStream
            // gives null, which setImage treats as clearing the image. use closes the stream
            // either way.
            context.contentResolver.openInputStream(uri)?.use { canvasView.setImage(BitmapFactory.decodeStream(it)) }
        } catch (e: IOException) {
            // Only IOException is caught; the current image is then left as it was.
            PdfLog.e("PSPDF.ImageESignLayout", e, "Can't read the picked image.")
        }
    }

    private fun onAcceptSignatureClick() {
        // Accepting does nothing while no image is set.
        val image = canvasView.image ?: return
        val signature = Signature(android.graphics.Color.BLACK, bitmap = image)
        electronicSignatureLayoutListener?.let {
            // The drawn-lines data is empty because an image has no strokes. It is reported before
            // the signature itself.
            it.onSignatureUiDataCollected(signature, SignatureUiData(emptyList()))
            it.onSignatureCreated(signature, isSaveChipSelected.value)
        }
    }

    override fun getCanvasView(): SignatureCanvasView = canvasView

    /**
     * Clearing the image also fires the canvas's cleared callback through setImage.
     */
    override fun reset() = canvasView.setImage(null)

    /**
     * Picking an image has no start phase, so this does nothing.
     */
    override fun onDrawingStart() {}

    override fun onDrawingUpdated() {
        isAcceptFabVisible.value = true
    }

    override fun onSignatureCanvasCleared() {
        isAcceptFabVisible.value = false
    }

    override fun onSignatureRestored() {}
}
