package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.view.View

/** The area a signature is made on; it tells its listener how the drawing goes. */
internal abstract class SignatureCanvasView(context: Context) : View(context) {
    interface Listener {
        fun onDrawingStart()
        fun onDrawingUpdated()
        fun onSignatureCanvasCleared()
        fun onSignatureRestored()
    }

    protected var canvasListener: Listener? = null

    fun setListener(listener: Listener?) {
        canvasListener = listener
    }
}
