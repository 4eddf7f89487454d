package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * The add-signature panel: holds the draw tab and passes what it creates on. Without the "store signature"
 * choice shown, whether a signature is saved comes from the saving strategy.
 */
@SuppressLint("ViewConstructor")
internal class AddNewSignatureLayout(context: Context, private val options: ElectronicSignatureOptions) :
    FrameLayout(context), ElectronicSignatureLayout.ElectronicSignatureLayoutListener {

    val drawLayout = DrawElectronicSignatureLayout(context, options).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        it.setListener(this)
    }
    private var storeSignatureCheckboxVisible = false
    private var listener: ElectronicSignatureLayout.ElectronicSignatureLayoutListener? = null

    fun setStoreSignatureCheckboxVisible(visible: Boolean) {
        storeSignatureCheckboxVisible = visible
    }

    fun setListener(listener: ElectronicSignatureLayout.ElectronicSignatureLayoutListener?) {
        this.listener = listener
    }

    fun reset() = drawLayout.reset()

    override fun onSignatureUiDataCollected(signature: Signature, uiData: SignatureUiData) {
        listener?.onSignatureUiDataCollected(signature, uiData)
    }

    override fun onSignatureCreated(signature: Signature, saveSignature: Boolean) {
        val save = if (storeSignatureCheckboxVisible) saveSignature
            else options.signatureSavingStrategy == SignatureSavingStrategy.ALWAYS_SAVE
        listener?.onSignatureCreated(signature, save)
    }
}
