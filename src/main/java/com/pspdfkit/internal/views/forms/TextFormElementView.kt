package com.pspdfkit.internal.views.forms

import android.content.Context
import android.text.TextPaint
import androidx.appcompat.widget.AppCompatEditText
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.internal.views.forms.formatting.TextFieldJavaScriptKeystrokeValidationInputFilter
import com.pspdfkit.internal.views.forms.formatting.getInputType
import kotlin.math.max

/**
 * Edits a text form element in place. Typed text passes the element's keystroke script first, then
 * is trimmed so the field never scrolls.
 *
 * @param fixedTextSize the element's text size in pixels, or 0 to size the text to fit the field.
 */
class TextFormElementView(context: Context, val formElement: TextFormElement, private val fixedTextSize: Float = 0f) :
    AppCompatEditText(context) {

    init {
        inputType = formElement.getInputType(context.contentResolver)
        maxLines = if (formElement.isMultiLine) Int.MAX_VALUE else 1
        setText(formElement.text)
        filters = arrayOf(TextFieldJavaScriptKeystrokeValidationInputFilter(formElement), NoScrollInputFilter(this))
    }

    /**
     * The text size for [text]: the fixed size, or with auto size the largest size up to
     * [MAX_AUTO_TEXT_SIZE] at which a single line fits the field's width (never below [MIN_AUTO_TEXT_SIZE]).
     */
    fun calculateTextSizeForCurrentFormElement(text: String): Float {
        if (fixedTextSize > 0) return fixedTextSize
        val measure = TextPaint(paint).apply { textSize = MAX_AUTO_TEXT_SIZE }
        val textWidth = measure.measureText(text)
        val availableWidth = (width - paddingLeft - paddingRight).toFloat()
        if (maxLines != 1 || textWidth <= availableWidth) return MAX_AUTO_TEXT_SIZE
        return max(MIN_AUTO_TEXT_SIZE, MAX_AUTO_TEXT_SIZE * availableWidth / textWidth)
    }

    private companion object {
        const val MAX_AUTO_TEXT_SIZE = 36f
        const val MIN_AUTO_TEXT_SIZE = 12f
    }
}
