package com.pspdfkit.internal.forms

/**
 * Result of a keystroke event: the resulting value and an optional error.
 */
public class KeystrokeEventResult(
    val value: String?,
    val error: String?,
) {
    /**
     * Enables destructuring, for example val (value, error) = result.
     */
    operator fun component1(): String? = value

    operator fun component2(): String? = error
}
