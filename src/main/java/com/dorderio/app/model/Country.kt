package com.dorderio.app.model

import android.content.Context
import java.util.Currency
import java.util.Locale

/** A country of the country picker: its name and ISO 3166 alpha-2 code. */
data class Country(val name: String, val iso2Code: String) {
    /** The code of the country's currency, null when it has none. */
    val currencyCode: String? get() = runCatching { Currency.getInstance(Locale("", iso2Code))?.currencyCode }.getOrNull()

    companion object {
        /** The ISO 3166 alpha-2 code for [code], in upper case as the ISO lists give it. */
        fun fromCode(code: String): String = code.trim().uppercase(Locale.ROOT)

        /** The countries of the picker, named in the user's language. */
        fun findCountries(context: Context): List<Country> =
            Locale.getISOCountries().map { Country(Locale("", it).getDisplayCountry(context.resources.configuration.locales[0]), it) }
    }
}
