/* Stand-in for the PDF SDK's public API (the SDK can't be had here): what to print. */
package com.pspdfkit.document.printing

import com.pspdfkit.datastructures.Range

data class PrintOptions(val printAnnotations: Boolean, val pagesToPrint: List<Range>)
