/*
 * Caps TextView text at 20 characters: longer text keeps its first 17 plus "...", e.g. 25 → 20.
 */
package com.pspdfkit.internal.utilities

import android.widget.TextView

private const val DEFAULT_TEXT_LENGTH_LIMIT = 20

fun TextView.setTextWithFixedLength(text: String?) = setText(
    text?.takeIf { it.length <= DEFAULT_TEXT_LENGTH_LIMIT }
        ?: text?.let { "${it.substring(startIndex = 0, endIndex = DEFAULT_TEXT_LENGTH_LIMIT - 3)}..." }
)
