/*
 * Holds a script's print request and turns its annotation flag and single page range into
 * PrintOptions.
 */
package com.pspdfkit.internal.document.javascript

import androidx.compose.runtime.internal.StabilityInferred
import com.pspdfkit.datastructures.Range
import com.pspdfkit.document.printing.PrintOptions

/**
 * Defaults select every page from index 0, show the UI and print annotations.
 */
@StabilityInferred(parameters = 0)
internal class JsPrintParams(
    val printRange: Range = Range(0, Int.MAX_VALUE),
    val uiEnabled: Boolean = true,
    val printAnnotations: Boolean = true,
) {

    /**
     * [PrintOptions] to be used for this action.
     */
    val printOptions: PrintOptions
        get() = PrintOptions(
            printAnnotations,
            listOf(printRange),
        )
}
