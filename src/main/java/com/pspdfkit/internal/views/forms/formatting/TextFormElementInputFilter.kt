package com.pspdfkit.internal.views.forms.formatting

import android.text.InputFilter
import android.text.Spanned
import com.pspdfkit.datastructures.Range
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.internal.forms.validateTextFormValue

/**
 * Validates text inputted by user matches form constraints.
 */
internal class TextFormElementInputFilter(private val formElement: TextFormElement) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val newText = source.subSequence(start, end).toString()
        // Range takes a start and a length, so replacing dstart 2 through dend 5 passes Range(2,
        // 3).
        val newValue = validateTextFormValue(formElement, dest.toString(), newText, Range(dstart, dend - dstart), false).getValue()
        if (newValue != null) {
            if (newValue == dest.replaceRange(dstart, dend, newText).toString()) {
                // The text entered by the user is valid. Return null to allow the edit.
                return null
            } else {
                // A valid but altered value is written straight to the element, while the
                // keystroke itself is blocked.
                formElement.setText(newValue)
            }
        }

        // Returning original text we are blocking user's input.
        return dest.subSequence(dstart, dend)
    }
}
