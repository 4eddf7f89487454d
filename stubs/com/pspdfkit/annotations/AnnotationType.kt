/* Stand-in for the PDF SDK's public API (the SDK can't be had here): annotation types. */
package com.pspdfkit.annotations

enum class AnnotationType {
    NONE, NOTE, HIGHLIGHT, STRIKEOUT, UNDERLINE, SQUIGGLY, FREETEXT, INK, SQUARE, CIRCLE, LINE, POLYGON, POLYLINE,
    LINK, STAMP, FILE, SOUND, WIDGET, REDACT, CARET, POPUP, RICHMEDIA, SCREEN, WATERMARK, TRAPNET, TYPE3D
}
