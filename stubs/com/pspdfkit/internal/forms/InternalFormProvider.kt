/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a document's form fields kept in memory,
   with the form observer that turns engine form events into listener calls. */
package com.pspdfkit.internal.forms

import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.ComboBoxFormField
import com.pspdfkit.forms.FormChoiceOption
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.FormField
import com.pspdfkit.forms.FormListeners
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextFormField
import com.pspdfkit.internal.jni.NativeFormManager
import com.pspdfkit.internal.model.InternalPdfDocument

class InternalFormProvider(private val document: InternalPdfDocument) {
    val nativeFormManager = NativeFormManager()
    val formCache = FormCache()
    private val formObserver = FormObserver(this).also { nativeFormManager.addObserver(it) }

    fun addOnTextFormFieldUpdatedListener(listener: FormListeners.OnTextFormFieldUpdatedListener) = formObserver.textFieldsListeners.add(listener)

    fun removeOnTextFormFieldUpdatedListener(listener: FormListeners.OnTextFormFieldUpdatedListener) = formObserver.textFieldsListeners.remove(listener)

    fun addOnChoiceFormFieldUpdatedListener(listener: FormListeners.OnChoiceFormFieldUpdatedListener) = formObserver.choiceFieldsListeners.add(listener)

    fun removeOnChoiceFormFieldUpdatedListener(listener: FormListeners.OnChoiceFormFieldUpdatedListener) = formObserver.choiceFieldsListeners.remove(listener)

    fun addTextFormElementToPage(fullyQualifiedName: String, pageIndex: Int): TextFormElement =
        TextFormElement(TextFormField(fullyQualifiedName, nativeFormManager.createControl(fullyQualifiedName)), attach(pageIndex)).also { formCache.add(it) }

    fun addComboBoxFormElementToPage(fullyQualifiedName: String, pageIndex: Int, options: List<String>): ComboBoxFormElement =
        ComboBoxFormElement(ComboBoxFormField(fullyQualifiedName, nativeFormManager.createControl(fullyQualifiedName)), attach(pageIndex), options.map { FormChoiceOption(it) })
            .also { formCache.add(it) }

    private fun attach(pageIndex: Int) = WidgetAnnotation(pageIndex).also {
        document.annotationProvider.addAnnotationToPage(it)
        it.internal.internalDocument = document
    }

    class FormCache {
        private val elements = ArrayList<FormElement>()
        private var tabOrder: List<FormElement>? = null

        internal fun add(element: FormElement) = synchronized(this) { elements.add(element) }

        fun getFormElementForAnnotation(providerIndex: Int, widgetId: Int): FormElement? =
            synchronized(this) { elements.find { it.annotation.objectNumber == widgetId } }

        fun getFieldByFullyQualifiedName(providerIndex: Int, fullyQualifiedName: String): FormField? =
            synchronized(this) { elements.find { it.formField.fullyQualifiedName == fullyQualifiedName }?.formField }

        /** The elements in tab order: by page, then by widget. */
        fun getTabOrder(): List<FormElement> = synchronized(this) {
            tabOrder ?: elements.sortedWith(compareBy({ it.annotation.pageIndex }, { it.annotation.objectNumber })).also { tabOrder = it }
        }

        fun onTabOrderChanged(providerIndex: Int) = synchronized(this) { tabOrder = null }
    }
}
