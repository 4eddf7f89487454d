package com.pspdfkit.internal.views.forms.formatting

import android.text.InputFilter
import android.text.Spanned
import com.pspdfkit.datastructures.Range
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.internal.forms.executeKeystrokeEvent

/**
 * An input filter which executes text validation JavaScript when the user is editing
 * a text form field.
 */
class TextFieldJavaScriptKeystrokeValidationInputFilter(
        private val formElement: TextFormElement
) : InputFilter {

    /**
     * Accepts the input when the keystroke JavaScript returns no text or the expected text.
     * Otherwise the JavaScript result is set as the field text and the typed input is rejected.
     *
     * Some notes on the parameters (from the Javadocs of [InputFilter]):
     * @param source the new text being typed
     * @param start the index of the first character in source that the editor will receive
     * @param end the index 1 past the last character in source that the editor will receive
     * @param dest the text in the editor before purging start through end with source.
     * @param dstart the first position in dest about to be purged.
     * @param dend the position 1 past the end of the range in dest about to be purged.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // The script gets the text before the edit together with the typed part and the replaced
        // range.
        val currentVal = dest.toString()
        // The range is given as start and length, so replacing indices 2 to 5 gives Range(2, 3),
        // and a plain insertion has length 0.
        val typed = source.subSequence(start, end).toString()
        // Execute JavaScript.
        val (resultVal) = formElement.executeKeystrokeEvent(
                currentVal,
                typed,
                Range(dstart, dend - dstart),
                false
        )
        if (resultVal != null) {
            // Compared with the text the editor would show if it accepted the input.
            val hasModification = resultVal != dest.replaceRange(dstart, dend, typed).toString()
            if (hasModification) {
                // Apply the JavaScript result directly to the form element.
                formElement.text = resultVal
            } else {
                // No modifications applied.
                return null
            }
        }
        // Returning the replaced part of dest leaves the editor text unchanged, because the form
        // element's text was set instead.
        return dest.subSequence(dstart, dend)
    }
}
