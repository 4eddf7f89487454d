/* Stand-in for the PDF SDK's native engine (the engine can't be had here): a form field's control. It holds the
   field's values and actions, tells the form observers about changes and runs the field's keystroke script
   (the characters that AFNumber, AFPercent, AFSpecial, AFDate and AFTime keystroke calls allow). */
package com.pspdfkit.internal.jni

import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.JavaScriptAction
import com.pspdfkit.internal.annotations.actions.AdditionalActions

class NativeFormControl(val fullyQualifiedName: String, private val manager: NativeFormManager) {
    val additionalActions = AdditionalActions()
    var text: String = ""
        private set
    var maxLength: Int = 0
        private set
    var selectedIndexes: List<Int> = emptyList()
    var customText: String? = null
        private set

    // Observers hear only of values that change.
    fun setText(widgetId: Int, value: String) {
        if (value == text) return
        text = value
        manager.observers.forEach { it.onFieldTextChanged(manager.providerIndex, fullyQualifiedName, widgetId, value) }
    }

    fun setMaxLength(widgetId: Int, value: Int) {
        if (value == maxLength) return
        maxLength = value
        manager.observers.forEach { it.onFieldMaxLengthChanged(manager.providerIndex, fullyQualifiedName, widgetId, value) }
    }

    var richText: String = ""
        private set

    fun setRichText(widgetId: Int, value: String) {
        if (value == richText) return
        richText = value
        manager.observers.forEach { it.onFieldRichTextChanged(manager.providerIndex, fullyQualifiedName, widgetId, value) }
    }

    fun setCustomText(widgetId: Int, value: String?) {
        if (value == customText) return
        customText = value
        if (value != null) manager.observers.forEach { it.onChoiceFieldCustomOptionSet(manager.providerIndex, fullyQualifiedName, widgetId, value) }
    }

    fun executeKeystrokeEventForTextSelection(contents: String, change: String, range: NativeTextRange, isFinal: Boolean): NativeJSResult =
        runKeystroke(contents.replaceRange(range.index, range.index + range.length, change))

    fun executeKeystrokeEventForComboOrListFields(contents: String): NativeJSResult = runKeystroke(contents)

    private fun runKeystroke(value: String): NativeJSResult {
        val script = (additionalActions.getAction(AnnotationTriggerEvent.FORM_CHANGED) as? JavaScriptAction)?.script
        val call = script?.let { KEYSTROKE_CALL.find(it) } ?: return NativeJSResult(NativeJSValue(value), null, null)
        val args = call.groupValues[2].split(",").map { it.trim() }
        // Any AFTime_Keystroke* call (AFTime_KeystrokeEx("HH:MM") too) makes a time field, as the SDK reads it.
        val accepted = when (call.groupValues[1].replace(Regex("^AFTime_Keystroke\\w+"), "AFTime_Keystroke")) {
            "AFNumber_Keystroke", "AFPercent_Keystroke" -> {
                val separator = if ((args.getOrNull(1)?.toIntOrNull() ?: 0) >= 2) "," else "."
                Regex("^-?[0-9]*(${Regex.escape(separator)}[0-9]*)?$").matches(value)
            }
            "AFSpecial_Keystroke" -> value.all { it.isDigit() || it in "-() " }
            // A date takes digits and the format's separators, and letters where the format names the month.
            "AFDate_Keystroke", "AFDate_KeystrokeEx" -> call.groupValues[2].trim().trim('"').let { format ->
                value.all { it.isDigit() || if (it.isLetter()) "mmm" in format else it in format }
            }
            // A time takes digits, colons and an am/pm mark.
            "AFTime_Keystroke" -> value.all { it.isDigit() || it in ": " || it.lowercaseChar() in "apm" }
            else -> return NativeJSResult(null, NativeJSError("ReferenceError: ${call.groupValues[1]} is not defined"), null)
        }
        return NativeJSResult(NativeJSValue(value), null, NativeJSEvent(accepted))
    }

    private companion object {
        val KEYSTROKE_CALL = Regex("""(AF\w+_Keystroke\w*)\s*\((.*)\)""")
    }
}

/** The form controls of one document and the observers of their changes. */
class NativeFormManager(val providerIndex: Int = 0) {
    val observers = ArrayList<NativeFormObserver>()
    val controls = ArrayList<NativeFormControl>()

    /** Adds a control; a new widget changes the page's tab order. */
    fun createControl(fullyQualifiedName: String): NativeFormControl {
        val control = NativeFormControl(fullyQualifiedName, this)
        controls.add(control)
        observers.forEach { it.onTabOrderChanged(providerIndex) }
        return control
    }

    fun addObserver(observer: NativeFormObserver) { observers.add(observer) }
}

abstract class NativeFormObserver {
    abstract fun onFieldTextChanged(providerIndex: Int, fullyQualifiedName: String, widgetId: Int, text: String)
    abstract fun onFieldMaxLengthChanged(providerIndex: Int, fullyQualifiedName: String, widgetId: Int, maxLength: Int)
    abstract fun onFieldRichTextChanged(providerIndex: Int, fullyQualifiedName: String, widgetId: Int, richText: String)
    abstract fun onChoiceFieldCustomOptionSet(providerIndex: Int, fullyQualifiedName: String, widgetId: Int, option: String)
    abstract fun onTabOrderChanged(providerIndex: Int)
}

class NativeJSValue(private val stringValue: String?) {
    fun getStringValue(): String? = stringValue
}

class NativeJSError(val message: String)

class NativeJSEvent(val rc: Boolean)

class NativeJSResult(val value: NativeJSValue?, val error: NativeJSError?, val event: NativeJSEvent?)
