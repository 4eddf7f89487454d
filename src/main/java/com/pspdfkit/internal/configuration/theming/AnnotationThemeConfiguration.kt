package com.pspdfkit.internal.configuration.theming

/** Colours and widths of the annotation selection frame. */
class AnnotationThemeConfiguration(val selectionBorderColor: Int, val selectionBorderWidth: Float)
