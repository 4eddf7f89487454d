/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the widget annotation of a form element. */
package com.pspdfkit.annotations

class WidgetAnnotation(pageIndex: Int) : Annotation(AnnotationType.WIDGET, pageIndex)
