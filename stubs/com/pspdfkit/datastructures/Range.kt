/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a range given by start and length. */
package com.pspdfkit.datastructures

data class Range(val startPosition: Int, val length: Int) {
    val endPosition: Int get() = startPosition + length
}
