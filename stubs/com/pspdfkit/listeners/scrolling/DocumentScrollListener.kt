/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a listener of the document's scrolling. */
package com.pspdfkit.listeners.scrolling

interface DocumentScrollListener {
    fun onScrollStateChanged(state: ScrollState)
    fun onDocumentScrolled(currX: Int, currY: Int, maxX: Int, maxY: Int, extendX: Int, extendY: Int)
}
