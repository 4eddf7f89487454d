package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormField

/** Action that looks up a [FormField] given a provider index and a fully qualified name. */
internal class FormFieldLookupAction(
    private var formProvider: InternalFormProvider,
    private var providerIndex: Int,
    private var formFieldFQN: String,
) : () -> FormField? {
    override fun invoke(): FormField? {
        // A null result means no field matched; callers must handle the null.
        return formProvider.formCache.getFieldByFullyQualifiedName(providerIndex, formFieldFQN)
    }
}
