package com.pspdfkit.utils

import androidx.compose.ui.Modifier

// The tag is not applied; the modifier is returned unchanged.
fun Modifier.debugTestTag(tag: String) : Modifier {
    // Returning the receiver keeps modifiers chained around this call intact.
    return this
}
