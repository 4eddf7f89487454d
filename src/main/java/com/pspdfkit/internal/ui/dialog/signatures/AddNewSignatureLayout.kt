package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.signatures.Signature
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * The add-signature panel: shows the tab ([CreationModeHandler]) picked, draw, image or type, and passes what it
 * creates on. Without the "store signature" choice shown, whether a signature is saved comes from the saving strategy.
 */
@SuppressLint("ViewConstructor")
internal class AddNewSignatureLayout(context: Context, private val options: ElectronicSignatureOptions) :
    FrameLayout(context), ElectronicSignatureLayout.ElectronicSignatureLayoutListener {

    val drawLayout = DrawElectronicSignatureLayout(context, options)
    val imageLayout = ImageElectronicSignatureLayout(context, options)
    val typingLayout = TypingElectronicSignatureLayout(context, options)
    /** The tabs shown so far; a reset resets each. */
    val electronicSignatureLayouts = mutableSetOf<ElectronicSignatureLayout>()
    val creationModeHandler = CreationModeHandler(drawLayout, imageLayout, typingLayout, this)
    private var storeSignatureCheckboxVisible = false
    private var listener: ElectronicSignatureLayout.ElectronicSignatureLayoutListener? = null

    fun setStoreSignatureCheckboxVisible(visible: Boolean) {
        storeSignatureCheckboxVisible = visible
    }

    fun setListener(listener: ElectronicSignatureLayout.ElectronicSignatureLayoutListener?) {
        this.listener = listener
    }

    /** Shows [layout]; the other tabs stay in place, hidden. */
    fun setCurrentLayout(layout: ElectronicSignatureLayout) {
        if (layout.parent == null) addView(layout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        for (i in 0 until childCount) getChildAt(i).visibility = if (getChildAt(i) === layout) View.VISIBLE else View.GONE
    }

    /** Leaving the type tab takes its keyboard away. */
    fun notifySignatureTabActive(layout: TypingElectronicSignatureLayout, active: Boolean) {
        if (!active) context.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(layout.windowToken, 0)
    }

    fun reset() = electronicSignatureLayouts.forEach { it.reset() }

    override fun onSignatureUiDataCollected(signature: Signature, uiData: SignatureUiData) {
        listener?.onSignatureUiDataCollected(signature, uiData)
    }

    override fun onSignatureCreated(signature: Signature, saveSignature: Boolean) {
        val save = if (storeSignatureCheckboxVisible) saveSignature
            else options.signatureSavingStrategy == SignatureSavingStrategy.ALWAYS_SAVE
        listener?.onSignatureCreated(signature, save)
    }
}
