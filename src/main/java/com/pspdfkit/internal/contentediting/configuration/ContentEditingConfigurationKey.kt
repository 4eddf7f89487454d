/*
 * Typed keys with no equals override, so each companion instance is a distinct map key. cast
 * returns a stored value as the key's type.
 */
package com.pspdfkit.internal.contentediting.configuration

class ContentEditingConfigurationKey<T> {
    companion object {
        @JvmField
        val CUSTOM_COLOR_PICKER_ENABLED = ContentEditingConfigurationKey<Boolean>()
        @JvmField
        val DEFAULT_FILL_COLOR = ContentEditingConfigurationKey<Int>()
        @JvmField
        val AVAILABLE_FILL_COLORS = ContentEditingConfigurationKey<List<Int>>()
    }

    @Suppress("UNCHECKED_CAST")
    fun cast(obj: Any): T {
        return obj as T
    }
}
