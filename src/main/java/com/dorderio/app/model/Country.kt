package com.dorderio.app.model

import java.util.Locale

/** A country of the country picker: its name and ISO 3166 alpha-2 code. */
data class Country(val name: String, val iso2Code: String) {
    companion object {
        /** The ISO 3166 alpha-2 code for [code], in upper case as the ISO lists give it. */
        fun fromCode(code: String): String = code.trim().uppercase(Locale.ROOT)
    }
}
