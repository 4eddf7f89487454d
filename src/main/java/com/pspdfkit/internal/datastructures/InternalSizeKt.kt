/*
 * Adds area, scaling and public-Size conversion helpers to InternalSize.
 */
package com.pspdfkit.internal.datastructures

import com.pspdfkit.utils.Size

internal fun InternalSize.area() = width * height

/**
 * Scaled sides truncate toward zero: width 3 times 0.5 gives 1.
 */
internal fun InternalSize.times(factor: Float) = InternalSize(width = (width * factor).toInt(), height = (height * factor).toInt())

internal fun InternalSize.toSize() = Size(width, height)
