/* Stand-in for the PDF SDK's public API (the SDK can't be had here): annotation edits. */
package com.pspdfkit.undo.edit.annotations

import com.pspdfkit.undo.edit.Edit

abstract class AnnotationEdit(val pageIndex: Int, val objectNumber: Int) : Edit()

class AnnotationPropertyEdit(pageIndex: Int, objectNumber: Int, val propertyKey: Int, val oldValue: Any?, val newValue: Any?) :
    AnnotationEdit(pageIndex, objectNumber)

class AnnotationZIndexEdit(pageIndex: Int, objectNumber: Int, val oldZIndex: Int, val newZIndex: Int) :
    AnnotationEdit(pageIndex, objectNumber)
