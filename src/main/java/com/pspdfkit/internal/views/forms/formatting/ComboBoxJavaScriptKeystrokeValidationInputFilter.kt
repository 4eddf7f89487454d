package com.pspdfkit.internal.views.forms.formatting

import android.text.InputFilter
import android.text.Spanned
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.internal.forms.executeKeystrokeEvent

/**
 * An input filter which executes keystroke JavaScript on the combo box text and stores
 * a modified result as the custom text of the form element.
 */
class ComboBoxJavaScriptKeystrokeValidationInputFilter(private val formElement: ComboBoxFormElement) : InputFilter {

    /**
     * Accepts the input when the keystroke JavaScript returns no text or the unchanged text.
     * Otherwise the JavaScript result is set as custom text and the typed input is rejected.
     */
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // Execute JavaScript.
        val newText = source.subSequence(start, end).toString()
        // The script sees the whole text as it would read after this edit.
        val destText = dest.toString().replaceRange(dstart, dend, newText).toString()
        // Only the first component of the result is used.
        val (updatedText) = formElement.executeKeystrokeEvent(destText)
        if (updatedText != null) {
            val hasCustomText = destText != updatedText
            if (hasCustomText) {
                formElement.customText = updatedText
            } else {
                // No modifications applied.
                return null
            }
        }
        // Returning the replaced part of dest keeps the editor text as it was. This is also
        // reached when the script returns no text.
        return dest.subSequence(dstart, dend)
    }
}
