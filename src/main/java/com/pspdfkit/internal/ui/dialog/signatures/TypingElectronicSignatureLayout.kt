/*
 * Builds the type tab as one Compose tree. It holds a text field bound to typedSignature, the
 * canvas view that renders that text, a font list, the save chip and an accept button that shows
 * once the text is not blank. The first system font is selected at start, and choices from the
 * list go through TypingFontSelectionListener. On accept, the canvas renders the text to a bitmap,
 * which is wrapped in a Signature with the canvas ink colour and passed to
 * SignatureCreatedConsumer. reset empties only the text.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.TextField
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.FontList
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignaturesFab
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions
import io.reactivex.rxjava3.core.Single

/** The type tab: the typed name shown in the font picked from the list, turned into an image signature on accept. */
@SuppressLint("ViewConstructor")
internal class TypingElectronicSignatureLayout(context: Context, options: ElectronicSignatureOptions) :
    ElectronicSignatureLayout(context) {

    val typedSignature: MutableState<String> = mutableStateOf("")
    /**
     * The canvas calls this provider on every draw and bitmap build, so it always reads the
     * current text instead of a copy.
     */
    val typingElectronicSignatureCanvasView = TypingElectronicSignatureCanvasView(context, TypedSignatureProvider(this))
    val saveSignatureChip = SaveSignatureChip(context)

    init {
        val fonts = Modules.getSystemFontManager().fonts
        // With no system fonts, the canvas keeps its font null and the paint keeps its default
        // typeface.
        fonts.firstOrNull()?.let(typingElectronicSignatureCanvasView::setSelectedFont)
        saveSignatureChip.setText(R.string.pspdf__electronic_signature_save_signature)
        // Each tap flips the selection, and the chip repaints its fill in setSelected.
        saveSignatureChip.setOnClickListener { it.isSelected = !it.isSelected }
        // The chip is shown only for SAVE_IF_SELECTED; for every other strategy it is gone.
        saveSignatureChip.visibility =
            if (options.signatureSavingStrategy == SignatureSavingStrategy.SAVE_IF_SELECTED) View.VISIBLE else View.GONE
        val composeView = createComposeView(context) {
            Column(Modifier.fillMaxSize()) {
                TextField(
                    value = typedSignature.value,
                    onValueChange = { typedSignature.value = it },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth().testTag("PSPDF_TYPED_SIGNATURE_FIELD"),
                )
                // factory returns the existing canvas instance, so getCanvasView and
                // onAcceptSignatureClick work on the same view that is shown here.
                AndroidView(
                    factory = { typingElectronicSignatureCanvasView },
                    update = { it.invalidate() },
                    modifier = Modifier.fillMaxWidth().weight(1f),
                )
                // The list previews the typed text in the canvas ink colour.
                FontList(
                    fonts = fonts,
                    onFontSelected = TypingFontSelectionListener(this@TypingElectronicSignatureLayout),
                    modifier = Modifier.fillMaxWidth().height(160.dp),
                    fontColor = typingElectronicSignatureCanvasView.inkColor,
                    typedSignature = typedSignature.value,
                )
                Box(Modifier.fillMaxWidth()) {
                    AndroidView(
                        factory = { saveSignatureChip },
                        modifier = Modifier.align(Alignment.CenterStart)
                            .padding(dimensionResource(R.dimen.pspdf__electronic_signature_save_signature_chip_padding)),
                    )
                    // The accept button appears only for non-blank text, so input of only
                    // whitespace can't be accepted.
                    androidx.compose.animation.AnimatedVisibility(
                        visible = typedSignature.value.isNotBlank(),
                        modifier = Modifier.align(Alignment.CenterEnd).padding(dimensionResource(R.dimen.pspdf__signatures_fab_margin)),
                    ) {
                        SignaturesFab(
                            modifier = Modifier.testTag("PSPDF_ACCEPT_SIGNATURE_FAB"),
                            iconRes = R.drawable.pspdf__ic_done,
                            contentColor = colorResource(R.color.pspdf__color_black),
                            fabColor = colorResource(R.color.pspdf__color_teal),
                            defaultElevation = dimensionResource(R.dimen.pspdf__signatures_fab_elevation),
                            onClick = ::onAcceptSignatureClick,
                        )
                    }
                }
            }
        }
        addView(composeView, RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Turns the typed name into a signature image and hands it to the listener; a failed conversion is logged. */
    private fun onAcceptSignatureClick() {
        // With no scheduler, fromCallable runs the bitmap work on the calling thread when
        // subscribe is called. An exception thrown there goes to SignatureImportErrorConsumer
        // instead of propagating.
        Single.fromCallable { Signature(typingElectronicSignatureCanvasView.inkColor, bitmap = typingElectronicSignatureCanvasView.createSignatureBitmap()) }
            .subscribe(SignatureCreatedConsumer(this), SignatureImportErrorConsumer)
    }

    override fun getCanvasView(): SignatureCanvasView = typingElectronicSignatureCanvasView

    /**
     * Only the text is cleared; the selected font and the chip's selection stay as they were.
     */
    override fun reset() {
        typedSignature.value = ""
    }
}
