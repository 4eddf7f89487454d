/*
 * Stores configuration values in a HashMap under typed keys and reads them back through each key's
 * cast. put returns the map itself so calls can be chained.
 */
package com.pspdfkit.internal.contentediting.configuration

import java.util.HashMap

class ContentEditingConfigurationMap {
    private val properties = HashMap<ContentEditingConfigurationKey<*>, Any>()

    /**
     * An absent key yields defaultValue. Values are stored as non-null Any, so a present key
     * always gives the cast value.
     */
    fun <T> get(key: ContentEditingConfigurationKey<T>, defaultValue: T): T {
        return properties[key]?.let { key.cast(it) } ?: defaultValue
    }

    fun <T> put(key: ContentEditingConfigurationKey<T>, value: T): ContentEditingConfigurationMap {
        properties[key] = value as Any
        return this
    }

    /**
     * Returns null when the key has no entry.
     */
    operator fun <T> get(key: ContentEditingConfigurationKey<T>): T? {
        return properties[key]?.let { key.cast(it) }
    }
}
