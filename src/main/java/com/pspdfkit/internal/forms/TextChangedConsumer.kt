/*
 * Delivers a text change to the observer's text field listeners: the field passed to accept must
 * be a text field, its element for the stored widget id is fetched, and each listener receives
 * both with the captured text.
 */
package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormField
import com.pspdfkit.forms.FormListeners
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextFormField
import io.reactivex.rxjava3.functions.Consumer

/** Event handler for the [FormListeners.OnTextFormFieldUpdatedListener.onTextChanged] event. */
internal class TextChangedConsumer(
    private val widgetId: Int,
    private val observer: FormObserver,
    private val text: String,
) : Consumer<FormField> {
    override fun accept(formField: FormField) {
        if (formField !is TextFormField) {
            return
        }
        // Without an element for this widget, no event is sent.
        val formElement = formField.getFormElement(widgetId) as TextFormElement? ?: return
        // Dispatch the event to the user specified listeners.
        observer.textFieldsListeners.forEach {
            it.onTextChanged(formField, formElement, text)
        }
    }
}
