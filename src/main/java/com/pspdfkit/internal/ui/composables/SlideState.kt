package com.pspdfkit.internal.ui.composables

/** Where a list row slides while another row is dragged past it. */
internal enum class SlideState { NONE, UP, DOWN }
