package com.pspdfkit.internal.views.inspector.bottomsheet

/** Content of a [BottomSheetLayout]: the heights it wants the sheet to keep within. */
internal interface BottomSheetContentViewInterface {
    fun getMaximumHeight(): Int
    fun getMinimumHeight(): Int
}
