package com.pspdfkit.internal.views.forms

import android.graphics.Rect
import android.text.DynamicLayout
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint

/**
 * Trims inserted text until the whole field content fits inside the view's padded area. Characters
 * are dropped from the front of the insertion.
 */
internal class FitTextInputFilter(private val textView: FormTextView) : InputFilter {
    private val bounds = Rect()

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val originalSubsequence = source.subSequence(start, end)
        var allowedSubsequence = originalSubsequence
        // Measures with a copy of the view's paint, so changing textSize here never resizes the
        // text shown in the view.
        val paint = TextPaint()
        paint.set(textView.paint)

        if (textView.maxLines == 1) {
            // Shortcut to single-line text fields.
            val maxWidth = textView.width - textView.paddingLeft - textView.paddingRight
            while (allowedSubsequence.isNotEmpty()) {
                val allowedValue = dest.replaceRange(dstart, dend, allowedSubsequence).toString()
                paint.textSize = textView.calculateTextSize(allowedValue)
                paint.getTextBounds(allowedValue, 0, allowedValue.length, bounds)
                if (bounds.width() < maxWidth) {
                    break
                } else {
                    // Dropping from the front keeps the end of the insertion. For example, "abc"
                    // is tried as "bc", then "c", then nothing.
                    allowedSubsequence = allowedSubsequence.drop(1)
                }
            }
        } else {
            // Handling multiline text fields is more complex. We need to measure the height of the text given some set width.
            // Do this by using a DynamicLayout and measuring the height.
            val totalAvailableHeight = textView.height - textView.paddingBottom - textView.paddingTop
            // We need to use a SpannableStringBuilder in order to work with DynamicLayout without crashing.
            val sb = SpannableStringBuilder(dest.replaceRange(dstart, dend, allowedSubsequence))
            val textViewLayout = textView.layout
            // Without a layout nothing is measured, and the insertion is accepted whole.
            if (textViewLayout != null) {
                val dynamicLayout = DynamicLayout(
                    sb,
                    paint,
                    textViewLayout.width,
                    textViewLayout.alignment,
                    textViewLayout.spacingMultiplier,
                    textViewLayout.spacingAdd,
                    false)

                while (allowedSubsequence.isNotEmpty()) {
                    paint.textSize = textView.calculateTextSize(sb.toString())
                    // A single line is always accepted, even if it is taller than the available
                    // height.
                    if (dynamicLayout.lineCount == 1 || dynamicLayout.height < totalAvailableHeight) {
                        break
                    }
                    allowedSubsequence = allowedSubsequence.drop(1)

                    // Recalculate the text with the drop character, and replace it in the string builder.
                    val allowedValue = dest.replaceRange(dstart, dend, allowedSubsequence)
                    sb.replace(0, sb.length, allowedValue)
                }
            }
        }
        // Returning null lets the framework apply the edit unchanged. Otherwise the trimmed text,
        // possibly empty, is inserted in its place.
        return if (allowedSubsequence == originalSubsequence) null else allowedSubsequence
    }
}
