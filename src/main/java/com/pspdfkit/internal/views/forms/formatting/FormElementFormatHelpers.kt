/*
 * Builds the Android input-type bit mask for text and combo-box form fields, and converts PDF date
 * patterns to Android ones. Both getInputType extensions start from the spell-check flags and OR
 * in a keyboard class picked from the element's input format. A number format drops back to the
 * plain text class when the device's default input method matches one of the listed keyboards.
 */
package com.pspdfkit.internal.views.forms.formatting

import android.content.ContentResolver
import android.os.Build
import android.provider.Settings
import android.text.InputType
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextInputFormat
import com.pspdfkit.internal.forms.getInputFormat

/**
 * Spell check on asks for autocorrect, while spell check off turns suggestions off entirely.
 */
private fun getSpellCheckFlags(isSpellCheckEnabled: Boolean) =
    if (isSpellCheckEnabled) InputType.TYPE_TEXT_FLAG_AUTO_CORRECT else InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

internal fun usesNumberKeyboard(inputFormat: TextInputFormat, contentResolver: ContentResolver): Boolean {
    if (inputFormat != TextInputFormat.NUMBER) {
        return false
    }
    val defaultInputMethod = Settings.Secure.getString(contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
    // The first keyboard counts only below Android O, and the second counts on any version.
    return (Build.VERSION.SDK_INT < Build.VERSION_CODES.O &&
            "com.sec.android.inputmethod/.SamsungKeypad" == defaultInputMethod) ||
            "com.samsung.android.honeyboard/.service.HoneyBoardService" == defaultInputMethod
}

internal fun TextFormElement.getInputType(contentResolver: ContentResolver): Int {
    var inputType = getSpellCheckFlags(isSpellCheckEnabled)

    if (isMultiLine) {
        inputType = inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE
    }

    if (isPassword) {
        // Password fields add the no-suggestions flag even when spell check asked for autocorrect,
        // so both flags can be set together.
        inputType = inputType or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }
    val textInputFormat = inputFormat
    return inputType or getInputTypeForFormat(textInputFormat, contentResolver)
}

internal fun ComboBoxFormElement.getInputType(contentResolver: ContentResolver): Int {
    val inputType = getSpellCheckFlags(isSpellCheckEnabled)
    val textInputFormat = getInputFormat()
    return inputType or getInputTypeForFormat(textInputFormat, contentResolver)
}

private fun getInputTypeForFormat(inputFormat: TextInputFormat, contentResolver: ContentResolver): Int {
    // Number inputs get a decimal number keyboard, unless the default keyboard is one of the listed Samsung keyboards.
    return if (usesNumberKeyboard(inputFormat, contentResolver)) {
        InputType.TYPE_CLASS_TEXT
    } else {
        when (inputFormat) {
            TextInputFormat.NUMBER -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            else -> InputType.TYPE_CLASS_TEXT
        }
    }
}

/**
 * Convert a PDF date format to an Android date format.
 */
internal fun convertDateFormat(pdfDateFormat: String): String = pdfDateFormat.map {
    // Swaps only the case of m and M, then replaces each tt with a, so "mm/dd/yyyy HH:MM tt"
    // becomes "MM/dd/yyyy HH:mm a".
    when (it) {
        'm' -> 'M'
        'M' -> 'm'
        else -> it
    }
}.joinToString("").replace("tt", "a")
