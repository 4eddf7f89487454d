/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a form widget annotation. */
package com.pspdfkit.annotations

import com.pspdfkit.forms.FormElement

open class WidgetAnnotation(pageIndex: Int) : Annotation(AnnotationType.WIDGET, pageIndex) {
    var formElement: FormElement? = null
}
