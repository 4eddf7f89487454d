/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a form element (a field's widget). */
package com.pspdfkit.forms

import com.pspdfkit.annotations.WidgetAnnotation

open class FormElement(val formField: FormField, val annotation: WidgetAnnotation)
