package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormElement
import io.reactivex.rxjava3.functions.Consumer

/** Consumer that syncs the annotation properties of a [FormElement] from its native annotation. */
internal object FormElementSyncConsumer : Consumer<FormElement> {
    override fun accept(formElement: FormElement) {
        // Refreshes annotation properties from the native annotation so later reads see current
        // values.
        formElement.annotation.internal.syncPropertiesFromNativeAnnotation()
    }
}
