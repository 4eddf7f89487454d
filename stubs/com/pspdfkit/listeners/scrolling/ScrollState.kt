/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the document's scroll state. */
package com.pspdfkit.listeners.scrolling

enum class ScrollState { IDLE, DRAGGED, SETTLING }
