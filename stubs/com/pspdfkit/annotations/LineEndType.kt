/* Stand-in for the PDF SDK's public API (the SDK can't be had here): line end styles. */
package com.pspdfkit.annotations

enum class LineEndType { NONE, SQUARE, CIRCLE, DIAMOND, OPEN_ARROW, CLOSED_ARROW, BUTT, REVERSE_OPEN_ARROW, REVERSE_CLOSED_ARROW, SLASH }
