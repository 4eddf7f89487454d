package com.pspdfkit.internal.utilities

import android.text.InputFilter
import android.text.Spanned
import androidx.compose.runtime.internal.StabilityInferred

/**
 * InputFilter that limits the number of decimals for the user editable fields.
 */
@StabilityInferred(parameters = 1)
internal class DecimalDigitsInputFilter(
  private val decimalDigits: Int,
  private val minimumValue: Float = Float.MIN_VALUE,
  private val maximumValue: Float = Float.MAX_VALUE,
) : InputFilter {
  override fun filter(
    source: CharSequence,
    start: Int,
    end: Int,
    dest: Spanned,
    dstart: Int,
    dend: Int,
  ): CharSequence? {
    // An edit that replaces the whole text, such as setText or select-all then paste, passes
    // unchecked.
    if (dend - dstart == dest.length) {
      return null
    }
    var decPos = -1
    val len = dest.length
    for (i in 0 until len) {
      val c = dest[i]
      if (c == '.' || c == ',') {
        decPos = i
        break
      }
    }
    if (decPos >= 0) {
      // Don't allow second comma or point.
      if (source == "." || source == ",") {
        return ""
      }
      // Check if a replacement is made after the decimal point to enforce only a certain number of digits.
      if (dend > decPos && len - decPos > decimalDigits) {
        return ""
      }
    }
    // Check if the new string is within the valid range.
    if (source != "." && source != ",") {
      val newInput =
        try {
          // Builds the text as it would read after the edit. A result that is empty or won't parse
          // as a float rejects the edit.
          val replacement = dest.subSequence(0, dstart).toString() + source + dest.subSequence(dend, dest.length).toString()
          replacement.replace(',', '.').toFloat()
        } catch (e: NumberFormatException) {
          return ""
        }
      if (!isInRange(newInput)) {
        return ""
      }
    }
    return null
  }

  /**
   * With the default minimum, Float.MIN_VALUE (the smallest positive float), zero and negative
   * values are out of range.
   */
  private fun isInRange(input: Float) = input in minimumValue..maximumValue
}
