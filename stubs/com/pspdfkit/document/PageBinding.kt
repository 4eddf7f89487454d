/* Stand-in for the PDF SDK's public API (the SDK can't be had here): page binding. */
package com.pspdfkit.document

enum class PageBinding { UNKNOWN, LEFT_EDGE, RIGHT_EDGE }
