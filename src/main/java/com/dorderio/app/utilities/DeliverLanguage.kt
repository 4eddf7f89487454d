/*
 * Passes the given language straight to the callback, unchanged.
 */
package com.dorderio.app.utilities

import com.dorderio.app.model.Language

fun deliverLanguage(callback: (Language) -> Unit, language: Language) {
    callback(language)
}
