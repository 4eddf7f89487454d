package com.pspdfkit.internal.contentediting.models

/**
 * Represents a mismatch between the text face of the unavailable font.
 *
 * @property unavailableFaceName The font name that was unavailable on the device.
 */
@kotlinx.serialization.Serializable
internal class FaceMismatch(val unavailableFaceName: String? = null)
