/* Stand-in for the PDF SDK's public API (the SDK can't be had here): an annotation added to or removed from a page. */
package com.pspdfkit.undo.edit.annotations

class AnnotationAddRemoveEdit(pageIndex: Int, objectNumber: Int, val isRemoval: Boolean) :
    AnnotationEdit(pageIndex, objectNumber)
