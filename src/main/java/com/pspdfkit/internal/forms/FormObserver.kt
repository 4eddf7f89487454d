/*
 * Turns the engine's form callbacks into Rx pipelines that resolve the affected field, element or
 * tab order by provider index on a background scheduler. Field results are delivered to per-event
 * consumers on the Android main thread. Each consumer is built with this observer, which holds the
 * two listener collections. getFormElement maps a widget's annotation object number back to one
 * element of a field.
 */
package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.FormField
import com.pspdfkit.forms.FormListeners
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.jni.NativeFormObserver
import com.pspdfkit.internal.utilities.ListenerCollection
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.functions.Consumer

private const val LOG_TAG = "PSPDF.FormObserver"

/**
 * Scans the field's elements linearly and returns the first whose annotation object number
 * matches, or null when none match.
 */
internal fun FormField.getFormElement(annotationObjectNumber: Int): FormElement? = getFormElements().firstOrNull { it.annotation.objectNumber == annotationObjectNumber }

/**
 * Receives the engine's form events, looks up the changed field or element off the main thread and
 * hands it to the consumers, which call the user's listeners on the main thread.
 */
internal class FormObserver(private val formProvider: InternalFormProvider) : NativeFormObserver() {
    /**
     * Kept public so consumers constructed with this observer can reach the registered listeners.
     */
    val textFieldsListeners = ListenerCollection<FormListeners.OnTextFormFieldUpdatedListener>()
    val choiceFieldsListeners = ListenerCollection<FormListeners.OnChoiceFormFieldUpdatedListener>()

    /**
     * Errors go through FormFieldLookupErrorHandler before the hop to the main thread. The
     * subscription is discarded, so a pending lookup cannot be cancelled from here.
     */
    private fun lookUpField(providerIndex: Int, fullyQualifiedName: String, consumer: Consumer<FormField>) {
        val lookup = FormFieldLookupAction(formProvider, providerIndex, fullyQualifiedName)
        Maybe.fromCallable { lookup() }
            .subscribeOn(Modules.getThreading().getBackgroundScheduler(5))
            .onErrorResumeNext(FormFieldLookupErrorHandler(fullyQualifiedName, providerIndex))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer)
    }

    override fun onFieldTextChanged(providerIndex: Int, fullyQualifiedName: String, widgetId: Int, text: String) =
        lookUpField(providerIndex, fullyQualifiedName, TextChangedConsumer(widgetId, this, text))

    override fun onFieldMaxLengthChanged(providerIndex: Int, fullyQualifiedName: String, widgetId: Int, maxLength: Int) =
        lookUpField(providerIndex, fullyQualifiedName, MaxLengthChangedConsumer(widgetId, this, maxLength))

    override fun onFieldRichTextChanged(providerIndex: Int, fullyQualifiedName: String, widgetId: Int, richText: String) =
        lookUpField(providerIndex, fullyQualifiedName, RichTextChangedConsumer(widgetId, this, richText))

    /**
     * Starts two independent pipelines whose relative completion order is not fixed. The element
     * sync has no observeOn, so FormElementSyncConsumer runs on the background scheduler. Its
     * errors go to FormElementUpdateErrorConsumer.
     */
    override fun onChoiceFieldCustomOptionSet(providerIndex: Int, fullyQualifiedName: String, widgetId: Int, option: String) {
        lookUpField(providerIndex, fullyQualifiedName, FormDidSetCustomOptionConsumer(widgetId, this, option))
        val lookup = FormElementLookupAction(formProvider, providerIndex, widgetId)
        Maybe.fromCallable { lookup() }
            .subscribeOn(Modules.getThreading().getBackgroundScheduler(5))
            .subscribe(FormElementSyncConsumer, FormElementUpdateErrorConsumer(widgetId, providerIndex))
    }

    /**
     * Success is ignored, and failures go to TabOrderErrorConsumer rather than the global Rx error
     * handler.
     */
    override fun onTabOrderChanged(providerIndex: Int) {
        val action = TabOrderChangedAction(formProvider, providerIndex)
        Completable.fromAction { action() }
            .subscribeOn(Modules.getThreading().getBackgroundScheduler(5))
            .subscribe({}, TabOrderErrorConsumer)
    }
}
