package com.pspdfkit.internal.views.forms

import android.graphics.Rect
import android.text.DynamicLayout
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint

/**
 * An input filter, which makes sure the [TextFormElementView] is not scrolling after the text into it is typed.
 *
 * @property textView The TextFormElementView whose size and paint are used to measure the text.
 */
class NoScrollInputFilter(
        private val textView: TextFormElementView) : InputFilter {

    private val rect = Rect()

    /**
     * Returns null to keep the typed input as is, otherwise a shortened input, which may be empty
     * when nothing fits.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val newInput = source.subSequence(start, end)
        val textPaint = TextPaint()
        // Works on a copy so that changing the text size for measuring leaves the view's own paint
        // untouched.
        textPaint.set(textView.paint)
        var finalText = newInput
        //A single lined text form element
        if (textView.maxLines == 1) {
            val width = textView.width - textView.paddingLeft - textView.paddingRight
            while (finalText.isNotEmpty()) {
                val testedString = dest.replaceRange(startIndex = dstart, endIndex = dend, replacement = finalText).toString()
                // The text size is recomputed for each candidate string, because it can depend on
                // the content.
                val textSizeForCurrentFormElementString = textView.calculateTextSizeForCurrentFormElement(testedString)
                textPaint.textSize = textSizeForCurrentFormElementString
                textPaint.getTextBounds(testedString, 0, testedString.length, rect)
                // The width must be strictly below the inner width, so text exactly as wide as the
                // field is trimmed too.
                if (rect.width() < width) {
                    break
                } else {
                    // Removes the first inserted character, so a paste of "abc" that overflows by
                    // one keeps "bc".
                    finalText = finalText.drop(1)
                }
            }
            //A multi lined text form element
        } else {
            val textViewLayout = textView.layout
            val height = textView.height - textView.paddingBottom - textView.paddingTop
            val spanBuilder = SpannableStringBuilder(dest.replaceRange(startIndex = dstart, endIndex = dend, replacement = newInput))
            // Without a layout no trimming happens and the input passes unchanged.
            textViewLayout?.let { layout ->
                //Creates a temporary dynamic layout of the content to be used for checking when to stop adding new characters to the text when the TextView is full
                val textViewDynamicLayout = DynamicLayout(spanBuilder,
                        textPaint, layout.width, layout.alignment,
                        layout.spacingMultiplier, layout.spacingAdd, false)
                while (finalText.isNotEmpty()) {
                    val textSizeForCurrentFormElementString = textView.calculateTextSizeForCurrentFormElement(spanBuilder.toString())
                    textPaint.textSize = textSizeForCurrentFormElementString
                    // Stop when there is only one line or the text fits into the available height
                    if (textViewDynamicLayout.lineCount == 1 || textViewDynamicLayout.height < height) {
                        break
                    } else {
                        finalText = finalText.drop(1)
                        // The dynamic layout follows the builder's content, so its line count and
                        // height are rechecked on the next pass.
                        spanBuilder.replace(0, spanBuilder.length, dest.replaceRange(startIndex = dstart, endIndex = dend, replacement = finalText))
                    }
                }
            }
        }

        return if (finalText == newInput) {
            // No modifications applied
            null
        } else {
            finalText
        }
    }
}
