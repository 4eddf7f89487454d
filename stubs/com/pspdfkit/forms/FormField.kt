/* Stand-in for the PDF SDK's public API (the SDK can't be had here): form fields; their values live in the engine stand-in's form control. */
package com.pspdfkit.forms

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.internal.jni.NativeFormControl

open class FormField(val fullyQualifiedName: String, nativeFormControl: NativeFormControl, val defaultValue: String? = null) {
    private val formElements = ArrayList<FormElement>()
    val internal: InternalFormField = InternalFormField(nativeFormControl)

    /** The last part of the fully qualified name. */
    val name: String get() = fullyQualifiedName.substringAfterLast('.')

    /** Puts the field back to its default value; true when the value changed. */
    open fun reset(): Boolean {
        val control = internal.nativeFormControl
        val changed = control.text != (defaultValue ?: "") || control.selectedIndexes.isNotEmpty() || control.customText != null
        val widgetId = formElements.firstOrNull()?.annotation?.objectNumber ?: -1
        control.setText(widgetId, defaultValue ?: "")
        control.selectedIndexes = emptyList()
        control.setCustomText(widgetId, null)
        return changed
    }

    fun getFormElements(): List<FormElement> = formElements

    fun getAdditionalAction(event: AnnotationTriggerEvent): Action? = internal.nativeFormControl.additionalActions.getAction(event)

    internal fun addFormElement(element: FormElement) { formElements.add(element) }

    class InternalFormField(val nativeFormControl: NativeFormControl)
}

class TextFormField(fullyQualifiedName: String, nativeFormControl: NativeFormControl) : FormField(fullyQualifiedName, nativeFormControl)

open class ChoiceFormField(fullyQualifiedName: String, nativeFormControl: NativeFormControl) : FormField(fullyQualifiedName, nativeFormControl)

class ComboBoxFormField(fullyQualifiedName: String, nativeFormControl: NativeFormControl) : ChoiceFormField(fullyQualifiedName, nativeFormControl)

class CheckBoxFormField(fullyQualifiedName: String, nativeFormControl: NativeFormControl) : FormField(fullyQualifiedName, nativeFormControl)

class RadioButtonFormField(fullyQualifiedName: String, nativeFormControl: NativeFormControl) : FormField(fullyQualifiedName, nativeFormControl)
