@file:JvmName("FormElementExtensions")

package com.pspdfkit.internal.forms

import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.JavaScriptAction
import com.pspdfkit.datastructures.Range
import com.pspdfkit.forms.CheckBoxFormElement
import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.RadioButtonFormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextInputFormat
import com.pspdfkit.internal.jni.NativeTextRange
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * This file contains some convenience extensions to form elements that perform the given async operation
 * on the scheduler associated with the document this form is attached to.
 */

/**
 * Extension function for executing the given block on the scheduler of the form's document.
 */
internal fun <R : Any> FormElement.executeAsync(block: FormElement.() -> R): Single<R> {
    // A detached element fails through the returned Single instead of throwing, so callers see the
    // error only when they subscribe.
    val internalDocument = annotation.internal.internalDocument
        ?: return Single.error(IllegalStateException("Can't set value to form elements that are not attached to a document!"))

    // The block runs only once subscribed, and always on the document's metadata scheduler rather
    // than the caller's thread.
    return Single.fromCallable { block() }
        .subscribeOn(internalDocument.getMetadataScheduler(5))
}

/**
 * Extension function for executing the given block on the scheduler of the form's document.
 */
internal fun FormElement.executeAsyncCompletable(block: FormElement.() -> Unit): Completable {
    // A detached element fails through the returned Completable instead of throwing.
    val internalDocument = annotation.internal.internalDocument
        ?: return Completable.error(IllegalStateException("Can't set value to form elements that are not attached to a document!"))

    return Completable.fromAction { block() }
        .subscribeOn(internalDocument.getMetadataScheduler(5))
}

/**
 * Sets the text for this form element asynchronously.
 */
fun TextFormElement.setTextAsync(text: String): Single<Boolean> {
    return executeAsync { setText(text) }
}

/**
 * Selects this radio button asynchronously.
 */
fun RadioButtonFormElement.selectAsync(): Single<Boolean> {
    return executeAsync { select() }
}

/**
 * Toggles the value of this form element asynchronously.
 */
fun CheckBoxFormElement.toggleSelectionAsync(): Single<Boolean> {
    return executeAsync { toggleSelection() }
}

/**
 * Sets the currently selected option indexes asynchronously, then executes the keystroke event
 * and updates the contents based on its result.
 */
fun ChoiceFormElement.setSelectedIndexesAsync(selectedIndexes: List<Int>): Completable {
    return executeAsyncCompletable {
        // The selection must be set first, because the keystroke event reads it back through
        // getContents().
        setSelectedIndexes(selectedIndexes)
        executeKeystrokeEventAndUpdateContents()
    }
}

/**
 * Sets a custom value for this combo box. If it was accepted, the keystroke event is executed
 * and the contents are updated based on its result.
 *
 * @return `true` if the custom value was set, otherwise `false`.
 */
fun ComboBoxFormElement.setCustomValueAsync(customValue: String?): Single<Boolean> {
    return executeAsync {
        // The keystroke event runs only when the custom text was accepted, so a rejected value
        // leaves the contents untouched.
        if (setCustomText(customValue)) {
            executeKeystrokeEventAndUpdateContents()
            true
        } else {
            false
        }
    }
}

/**
 * This is -1 when no label matches; with duplicate labels, the first index wins.
 */
private fun ChoiceFormElement.getOptionIndex(option: String) = options.indexOfFirst { o -> o.label == option }

private fun ChoiceFormElement.isOption(option: String) = getOptionIndex(option) >= 0

/**
 * Sets the contents of this choice field. This might be an option label or a
 * list of comma-separated option labels.
 *
 * In case the value is neither an option nor a list of comma-separated options, the value is set
 * as custom text if this is a combo box; otherwise it is ignored.
 */
internal fun ChoiceFormElement.setContents(contents: String?) {
    if (contents == null) {
        if (this is ComboBoxFormElement) {
            // A null value clears the combo box's custom text as well as the selection, so
            // getContents() no longer returns the old custom value.
            setCustomText(null)
        }
        selectedIndexes = emptyList()
    } else {
        val optionIndex = getOptionIndex(contents)
        if (optionIndex >= 0) {
            // A simple option.
            selectedIndexes = listOf(optionIndex)
        } else {
            // We might be a comma separated list of options too.
            val options = contents.split(",")
            if (options.all { isOption(it) }) {
                selectedIndexes = options.map { b -> getOptionIndex(b) }
            } else if (this is ComboBoxFormElement) {
                // A value that matches nothing leaves a non-combo field's selection unchanged.
                setCustomText(contents)
            }
        }
    }
}

/**
 * Gets the contents of this choice field. If this is a combo box with a custom value, the custom
 * value is returned. Otherwise the labels of the selected options are returned, separated by commas.
 */
internal fun ChoiceFormElement.getContents(): String {
    // Custom text takes precedence over any selected indexes.
    if (this is ComboBoxFormElement && customText != null) {
        // This is a custom value.
        return customText!!
    } else {
        // The value has to match the label (=title) of the item.
        return selectedIndexes.joinToString(",") { i -> options[i].label }
    }
}

/**
 * Gets the format string for this form field or `null` if it is not present.
 */
fun FormElement.getFormatString(): String? {
    val javaScriptActionString = getJavaScriptActionString() ?: return null
    // The last quoted argument is captured, e.g. AFDate_Keystroke("mm/dd/yyyy") gives mm/dd/yyyy.
    // The result is null when the script has no such call.
    return "AF\\w+_Keystroke.*\\(\"(.*)\"\\)"
        .toRegex()
        .find(input = javaScriptActionString, startIndex = 0)
        ?.groupValues
        ?.get(1)
}

/**
 * Gets the input format of this form element, derived from its JavaScript keystroke action.
 */
fun FormElement.getInputFormat(): TextInputFormat {
    val javaScriptActionString = getJavaScriptActionString() ?: return TextInputFormat.NORMAL
    return when {
        // Only a script that begins with the call is recognised; anything else falls back to
        // NORMAL.
        javaScriptActionString.startsWith("AFNumber_Keystroke") -> TextInputFormat.NUMBER
        javaScriptActionString.startsWith("AFDate_Keystroke") -> TextInputFormat.DATE
        javaScriptActionString.startsWith("AFTime_Keystroke") -> TextInputFormat.TIME
        else -> TextInputFormat.NORMAL
    }
}

/**
 * Gets the JavaScript action string from this form element. This will first check additional actions associated with the annotation and then fall back to actions associated with
 * the form-field. If the element does not have any JavaScript string attached `null` will be returned.
 */
internal fun FormElement.getJavaScriptActionString(): String? {
    // The annotation's action wins over the field's. An action that is not JavaScript counts as
    // absent.
    val javaScriptAction = annotation.internal.getAdditionalAction(AnnotationTriggerEvent.FORM_CHANGED) as? JavaScriptAction
        ?: formField.getAdditionalAction(AnnotationTriggerEvent.FORM_CHANGED) as? JavaScriptAction
        ?: return null

    return javaScriptAction.script
}

/**
 * Executes the keystroke event associated with this form element.
 */
internal fun ChoiceFormElement.executeKeystrokeEvent(contents: String): KeystrokeEventResult {
    val internalDocument = annotation.internal.internalDocument
    // With no document, or with JavaScript off, the contents pass through unchanged.
    if (internalDocument == null || !internalDocument.javaScriptProvider.isJavaScriptEnabled) {
        return KeystrokeEventResult(value = contents, error = null)
    } else {
        val response = formField.internal.nativeFormControl.executeKeystrokeEventForComboOrListFields(contents)
        // Success needs no error and either no event or a true rc. The new value may still be
        // null.
        if (response.error == null && (response.event == null || response.event!!.rc)) {
            return KeystrokeEventResult(value = response.value?.getStringValue(), error = null)
        } else {
            return KeystrokeEventResult(value = null, error = response.error?.message)
        }
    }
}

/**
 * Executes the keystroke event associated with this form element and updates the content based
 * on the result.
 */
internal fun ChoiceFormElement.executeKeystrokeEventAndUpdateContents() {
    val (result, error) = executeKeystrokeEvent(getContents())
    // A null result with no error clears the selection and any combo box custom text.
    if (error == null) {
        setContents(result)
    }
}

/**
 * Executes the keystroke event associated with this form element.
 */
internal fun TextFormElement.executeKeystrokeEvent(contents: String, change: String, range: Range, isFinal: Boolean): KeystrokeEventResult {
    val internalDocument = annotation.internal.internalDocument
    if (internalDocument == null || !internalDocument.javaScriptProvider.isJavaScriptEnabled) {
        // Mimic a non-JS environment.
        return KeystrokeEventResult(value = contents.replaceRange(range.startPosition, range.endPosition, change).toString(), error = null)
    } else {
        // The native range takes a start and a length, not an end.
        val response = formField.internal.nativeFormControl.executeKeystrokeEventForTextSelection(contents, change, NativeTextRange(range.startPosition, range.length, ArrayList(), ArrayList()), isFinal)
        if (response.error == null && (response.event == null || response.event!!.rc)) {
            return KeystrokeEventResult(value = response.value?.getStringValue(), error = null)
        } else {
            return KeystrokeEventResult(value = null, error = response.error?.message)
        }
    }
}
