/* Stand-in for the PDF SDK's public API (the SDK can't be had here): form elements, each the widget of a field;
   values are read from and written to the field's form control in the engine stand-in. */
package com.pspdfkit.forms

import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.internal.forms.getInputFormat

open class FormElement(val formField: FormField, val annotation: WidgetAnnotation) {
    init {
        formField.addFormElement(this)
        annotation.formElement = this
    }

    protected val control get() = formField.internal.nativeFormControl
}

class TextFormElement(formField: TextFormField, annotation: WidgetAnnotation) : FormElement(formField, annotation) {
    var isSpellCheckEnabled: Boolean = true
    var isMultiLine: Boolean = false
    var isPassword: Boolean = false
    var text: String
        get() = control.text
        set(value) { setText(value) }

    /** The input format taken from the element's keystroke script. */
    val inputFormat: TextInputFormat get() = getInputFormat()

    /**
     * Always true in this stub, while the SDK's setText gives false when the text isn't applied.
     */
    fun setText(text: String): Boolean {
        control.setText(annotation.objectNumber, text)
        return true
    }

    var richText: String
        get() = control.richText
        set(value) = control.setRichText(annotation.objectNumber, value)

    var maxLength: Int
        get() = control.maxLength
        set(value) = control.setMaxLength(annotation.objectNumber, value)
}

data class FormChoiceOption(val label: String, val value: String = label)

abstract class ChoiceFormElement(formField: ChoiceFormField, annotation: WidgetAnnotation, val options: List<FormChoiceOption>) :
    FormElement(formField, annotation) {
    var selectedIndexes: List<Int>
        get() = control.selectedIndexes
        @JvmName("putSelectedIndexes") set(value) { control.selectedIndexes = ArrayList(value) }

    fun setSelectedIndexes(indexes: List<Int>) { selectedIndexes = indexes }
}

class ComboBoxFormElement(formField: ComboBoxFormField, annotation: WidgetAnnotation, options: List<FormChoiceOption>) :
    ChoiceFormElement(formField, annotation, options) {
    var isSpellCheckEnabled: Boolean = true
    var isCustomTextAllowed: Boolean = true
    var customText: String?
        get() = control.customText
        set(value) { setCustomText(value) }

    /** Sets the custom text; refused when the combo box doesn't allow custom text. */
    fun setCustomText(text: String?): Boolean {
        if (text != null && !isCustomTextAllowed) return false
        control.setCustomText(annotation.objectNumber, text)
        return true
    }
}

class CheckBoxFormElement(formField: CheckBoxFormField, annotation: WidgetAnnotation) : FormElement(formField, annotation) {
    /**
     * Only the literal "On" counts as selected in this stub; PDF lets a check box's on state take
     * any name but Off, and the SDK reads it from the widget.
     */
    val isSelected: Boolean get() = control.text == "On"

    fun toggleSelection(): Boolean {
        control.setText(annotation.objectNumber, if (isSelected) "Off" else "On")
        return true
    }
}

class RadioButtonFormElement(formField: RadioButtonFormField, annotation: WidgetAnnotation, val value: String) : FormElement(formField, annotation) {
    val isSelected: Boolean get() = control.text == value

    fun select(): Boolean {
        control.setText(annotation.objectNumber, value)
        return true
    }
}
