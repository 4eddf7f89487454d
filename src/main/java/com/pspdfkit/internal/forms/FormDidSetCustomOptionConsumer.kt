package com.pspdfkit.internal.forms

import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.ChoiceFormField
import com.pspdfkit.forms.FormField
import io.reactivex.rxjava3.functions.Consumer

/**
 * Consumer for processing the custom option that was set on a choice field.
 */
internal class FormDidSetCustomOptionConsumer(
    private val widgetId: Int,
    private val observer: FormObserver,
    private val customOption: String,
) : Consumer<FormField> {
    override fun accept(formField: FormField) {
        // Only choice fields carry custom options; other field types are ignored without notifying
        // any listener.
        if (formField !is ChoiceFormField) {
            return
        }
        // If the lookup for widgetId yields null, the event is dropped.
        val formElement = formField.getFormElement(widgetId) as ChoiceFormElement? ?: return
        // Dispatch the event to the user specified listeners.
        observer.choiceFieldsListeners.forEach {
            it.onCustomOptionSet(formField, formElement, customOption)
        }
    }
}
