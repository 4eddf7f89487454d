package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.pspdfkit.signatures.Signature

/** The lines as the user drew them, kept alongside a created signature. */
internal data class SignatureUiData(val lines: List<List<PointF>>)

/** One way of creating a signature (a tab of the add-signature panel); it reports what it creates to its listener. */
internal abstract class ElectronicSignatureLayout : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    interface ElectronicSignatureLayoutListener {
        fun onSignatureUiDataCollected(signature: Signature, uiData: SignatureUiData)
        fun onSignatureCreated(signature: Signature, saveSignature: Boolean)
    }

    var electronicSignatureLayoutListener: ElectronicSignatureLayoutListener? = null
        private set

    fun setListener(listener: ElectronicSignatureLayoutListener?) {
        electronicSignatureLayoutListener = listener
    }

    abstract fun getCanvasView(): SignatureCanvasView

    abstract fun reset()
}
