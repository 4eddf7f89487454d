/*
 * Lazily creates a shared RandomUuidGenerator on first request; after setUuidGenerator runs, later
 * calls return the replacement instead.
 */
package com.pspdfkit.internal.utilities

internal object UuidGeneratorProvider {

    private var uuidGenerator: UuidGenerator? = null

    @JvmStatic
    @Synchronized
    fun getUuidGenerator(): UuidGenerator {
        if (uuidGenerator == null) {
            uuidGenerator = RandomUuidGenerator()
        }
        return uuidGenerator!!
    }

    @JvmStatic
    fun setUuidGenerator(generator: UuidGenerator) {
        uuidGenerator = generator
    }
}
