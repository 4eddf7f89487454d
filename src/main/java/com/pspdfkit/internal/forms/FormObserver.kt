package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.FormField

private const val LOG_TAG = "PSPDF.FormObserver"

/**
 * This returns null when no element's annotation has that object number, or the first match
 * otherwise.
 */
internal fun FormField.getFormElement(annotationObjectNumber: Int): FormElement? = getFormElements().firstOrNull { it.annotation.objectNumber == annotationObjectNumber }
