package com.dorderio.app.model

/** A language of the language picker: its ISO 639 code and name. */
data class Language(val code: String, val name: String)
