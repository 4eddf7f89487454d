/*
 * Shows one picked bitmap, fitted and centred. A tap opens an image chooser through a picker
 * holder bound to the host activity's fragment manager. The picked-image listener is passed on to
 * that holder, and the owner delivers the decoded bitmap through setImage, which also tells the
 * canvas listener.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.R
import com.pspdfkit.internal.document.image.IntentChooserImagePickerFragment
import com.pspdfkit.internal.document.image.IntentChooserPickerHolder
import com.pspdfkit.internal.utilities.ViewUtils

/** Shows the picked image, fitted; a tap opens the image picker. */
internal class ImageElectronicSignatureCanvasView(context: Context) : SignatureCanvasView(context) {
    /**
     * Construction requires the context to resolve to a FragmentActivity; otherwise the cast
     * throws.
     */
    private val pickerHolder = IntentChooserPickerHolder((ViewUtils.getActivity(context) as FragmentActivity).supportFragmentManager)
    var image: Bitmap? = null
        private set

    init {
        setOnClickListener { pickerHolder.startIntentChooser(context.getString(R.string.pspdf__signature_select_image)) }
    }

    fun setOnImagePickedListener(listener: IntentChooserImagePickerFragment.OnImagePickedListener?) =
        pickerHolder.setOnImagePickedListener(listener)

    fun setImage(bitmap: Bitmap?) {
        image = bitmap
        invalidate()
        // A null bitmap is reported as a cleared canvas; any bitmap is reported as an update.
        if (bitmap == null) canvasListener?.onSignatureCanvasCleared() else canvasListener?.onDrawingUpdated()
    }

    override fun onDraw(canvas: Canvas) {
        val image = image ?: return
        // The smaller ratio keeps the whole image visible. For example, a 400×200 view with an
        // 800×200 image gives scale 0.5: the image is drawn 400×100, 50 px from the top.
        val scale = minOf(width.toFloat() / image.width, height.toFloat() / image.height)
        val left = (width - image.width * scale) / 2
        val top = (height - image.height * scale) / 2
        canvas.drawBitmap(image, null, RectF(left, top, left + image.width * scale, top + image.height * scale), null)
    }
}
