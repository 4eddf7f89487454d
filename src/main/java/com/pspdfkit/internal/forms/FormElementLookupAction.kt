package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormElement

/** Action that looks up a [FormElement] given a provider index and a widget id. */
internal class FormElementLookupAction(
    private var formProvider: InternalFormProvider,
    private var providerIndex: Int,
    private var widgetId: Int,
) : () -> FormElement? {
    override fun invoke(): FormElement? {
        // widgetId identifies the annotation; a null result means no form element matched.
        return formProvider.formCache.getFormElementForAnnotation(providerIndex, widgetId)
    }
}
