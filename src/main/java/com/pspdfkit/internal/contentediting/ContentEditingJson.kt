package com.pspdfkit.internal.contentediting

import kotlinx.serialization.json.Json

/** A global JSON configuration for content editing and its serialization. */
internal object ContentEditingJson {
    /** A global JSON configuration for content editing and its serialization. */
    val json =
            Json {
                // Extra fields in native JSON are skipped instead of failing decoding.
                ignoreUnknownKeys = true
            }
}
