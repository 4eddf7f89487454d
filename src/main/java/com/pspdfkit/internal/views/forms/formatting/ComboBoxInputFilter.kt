/*
 * Checks each edit against the combo box's choices by building the full text the edit would
 * produce. A valid result lets the edit through, and a result that validates to a different value
 * is stored as the element's custom text.
 */
package com.pspdfkit.internal.views.forms.formatting

import android.text.InputFilter
import android.text.Spanned
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.internal.forms.validateChoiceFormValue

/**
 * Validates text inputted by user matches choices in given [ComboBoxFormElement].
 */
internal class ComboBoxInputFilter(
    private val formElement: ComboBoxFormElement
) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val newText = source.subSequence(start, end).toString()
        val newValue = dest.toString().replaceRange(dstart, dend, newText).toString()
        val validatedValue = validateChoiceFormValue(formElement, newValue).getValue()
        if (validatedValue != null) {
            if (validatedValue == newValue) {
                return null
            } else {
                formElement.customText = validatedValue
            }
        }
        // Returning the replaced span unchanged cancels the edit, including when validation gives
        // null.
        return dest.subSequence(dstart, dend)
    }
}
