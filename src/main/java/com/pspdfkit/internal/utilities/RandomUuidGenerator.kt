/*
 * Generates each UUID as a random (version 4) string via java.util.UUID.
 */
package com.pspdfkit.internal.utilities

import java.util.UUID

internal class RandomUuidGenerator : UuidGenerator {

    override fun generateUuid(): String = UUID.randomUUID().toString()
}
