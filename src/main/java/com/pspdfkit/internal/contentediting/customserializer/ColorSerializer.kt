/*
 * Converts colour ints to and from "#rrggbb" strings. Decoding parses the last six characters as
 * hex and forces full opacity. Encoding writes only the RGB part, so the alpha is lost on a round
 * trip.
 */
package com.pspdfkit.internal.contentediting.customserializer

import android.graphics.Color
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Color serializer.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
internal object ColorSerializer : KSerializer<Int> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Color", PrimitiveKind.STRING)

    const val PREFIX = '#'
    const val SUPPORTED_DIGITS = 6
    const val BASE = 16

    override fun deserialize(decoder: Decoder): Int {
        val colorCode = decoder.decodeString()
            .takeLast(SUPPORTED_DIGITS)
            .toInt(BASE)

        // Color.BLACK has the alpha bits fully set, so the OR makes the colour opaque. Example:
        // "#ff0000" parses to 0xFF0000 and becomes 0xFFFF0000.
        return colorCode or Color.BLACK
    }

    /**
     * toUInt avoids a minus sign for opaque colours, whose Int is negative. Example: 0xFFFF0000
     * gives "ffff0000", then "#ff0000". 0x000000FF gives "ff", padded to "#0000ff".
     */
    override fun serialize(encoder: Encoder, value: Int) {
        val encoded = StringBuilder(SUPPORTED_DIGITS + 1)
            .append(PREFIX)
            .append(
                value
                    .toUInt()
                    .toString(BASE)
                    .takeLast(SUPPORTED_DIGITS) // Drop alpha component.
                    .padStart(SUPPORTED_DIGITS, '0')
            )
            .toString()
        encoder.encodeString(encoded)
    }
}
