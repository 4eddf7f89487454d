/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a form field whose value is kept in memory. */
package com.pspdfkit.forms

open class FormField(val name: String, val defaultValue: String? = null) {
    var value: String? = defaultValue

    /** Puts the field back to its default value; true when the value changed. */
    open fun reset(): Boolean {
        val changed = value != defaultValue
        value = defaultValue
        return changed
    }
}
