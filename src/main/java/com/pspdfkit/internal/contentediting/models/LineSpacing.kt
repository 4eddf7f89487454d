package com.pspdfkit.internal.contentediting.models

import kotlinx.serialization.Serializable

/**
 * Represents the respective spacing of a line.
 *
 * @property bottom spacing below the line.
 * @property top spacing above the line.
 */
@Serializable
internal class LineSpacing(val bottom: Float, val top: Float)
