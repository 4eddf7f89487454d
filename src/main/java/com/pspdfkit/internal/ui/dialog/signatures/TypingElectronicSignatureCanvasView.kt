package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import androidx.compose.runtime.MutableState
import com.pspdfkit.ui.fonts.Font
import kotlin.math.ceil

/** Shows the typed name in the picked font; its picture is the typed signature. */
internal class TypingElectronicSignatureCanvasView(
    context: Context,
    private val typedSignature: () -> MutableState<String>,
) : SignatureCanvasView(context) {

    val inkColor = Color.rgb(34, 110, 226)
    var font: Font? = null
        private set
    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = inkColor
        textSize = 40 * resources.displayMetrics.density
    }

    fun setSelectedFont(font: Font) {
        this.font = font
        paint.typeface = font.defaultTypeface
        invalidate()
    }

    /** A typed signature has no drawn lines. */
    fun createCurrentlyDrawnSignatureUiData() = SignatureUiData(emptyList())

    /** The typed name drawn on a transparent bitmap as wide as the text and a line of the text size high. */
    fun createSignatureBitmap(): Bitmap {
        val text = typedSignature().value
        val bitmap = Bitmap.createBitmap(ceil(paint.measureText(text)).toInt(), ceil(paint.textSize * 1.3f).toInt(), Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawText(text, 0f, paint.textSize, paint)
        return bitmap
    }

    override fun onDraw(canvas: Canvas) {
        val text = typedSignature().value
        canvas.drawText(text, (width - paint.measureText(text)) / 2, (height - paint.descent() - paint.ascent()) / 2, paint)
    }
}
