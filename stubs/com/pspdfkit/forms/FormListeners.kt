/* Stand-in for the PDF SDK's public API (the SDK can't be had here): listeners of form field changes. */
package com.pspdfkit.forms

interface FormListeners {
    interface OnTextFormFieldUpdatedListener {
        fun onTextChanged(formField: TextFormField, formElement: TextFormElement, text: String)
        fun onMaxLengthChanged(formField: TextFormField, formElement: TextFormElement, maxLength: Int)
        fun onRichTextChanged(formField: TextFormField, formElement: TextFormElement, richText: String)
    }

    interface OnChoiceFormFieldUpdatedListener {
        fun onCustomOptionSet(formField: ChoiceFormField, formElement: ChoiceFormElement, customOption: String)
    }
}
