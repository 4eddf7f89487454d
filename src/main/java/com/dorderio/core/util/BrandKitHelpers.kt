package com.dorderio.core.util

import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.dorderio.app.AlertDialogDismissClickListener
import androidx.fragment.app.Fragment
import java.util.Locale

// Helpers of the brand-kit lists.

/** The index argument ("argIndex") of the screen, 0 when absent. */
fun Fragment.argumentIndex(): Int = arguments?.getInt("argIndex", 0) ?: 0

/** The title argument ("argTitle") of the screen. */
fun Fragment.argumentTitle(): String? = arguments?.getString("argTitle")

/** True while the fragment is added and has its view. */
fun Fragment.isViewReady(): Boolean = isAdded && view != null

fun String.capitalized(): String = replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

fun Enum<*>.lowercaseName(): String = name.lowercase(Locale.ROOT)

/**
 * Asks for a line of text. [onDone] gets the text when OK is pressed; it returns null to close the dialog
 * or a string resource to show as the field's error, keeping the dialog open.
 */
fun Fragment.showTextInputDialog(titleRes: Int, hintRes: Int, inputType: Int = 1, onDone: (String) -> Int?) {
    val context = context ?: return
    val field = EditText(context).apply {
        setHint(hintRes)
        this.inputType = if (inputType and InputType.TYPE_MASK_CLASS == 0) InputType.TYPE_CLASS_TEXT or inputType else inputType
    }
    val dialog = AlertDialog.Builder(context).setTitle(titleRes).setView(field)
        .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).show()
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
        val error = onDone(field.text.toString().trim())
        if (error == null) AlertDialogDismissClickListener(dialog).onClick(it) else field.error = context.getString(error)
    }
}

/** Marks a field that [StateSaver] keeps across instance states. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class State

/** Saves and restores the [State] fields (Boolean, Int, Long, String) of an object and its superclasses. */
object StateSaver {
    private fun fields(target: Any) = generateSequence<Class<*>>(target.javaClass) { it.superclass }
        .flatMap { it.declaredFields.asSequence() }.filter { it.isAnnotationPresent(State::class.java) }
        .onEach { it.isAccessible = true }

    fun save(target: Any, outState: Bundle) {
        for (f in fields(target)) when (val v = f.get(target)) {
            is Boolean -> outState.putBoolean(f.name, v)
            is Int -> outState.putInt(f.name, v)
            is Long -> outState.putLong(f.name, v)
            is String -> outState.putString(f.name, v)
        }
    }

    /** Restores from [savedInstanceState], or else from [arguments]; keys missing from both leave the field as it is. */
    fun restore(target: Any, arguments: Bundle?, savedInstanceState: Bundle?) {
        val from = savedInstanceState ?: arguments ?: return
        for (f in fields(target)) if (from.containsKey(f.name)) f.set(target, from.get(f.name))
    }
}
