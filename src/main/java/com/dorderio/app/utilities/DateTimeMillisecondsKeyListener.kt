/*
 * Key listener for typing dates and times that also accepts '.', ',' and the locale's decimal
 * separator, and drops the AM/PM letters. Instances are cached per locale in a map guarded by a
 * lock. forTextView uses the text view's first IME hint locale on API 26 and later; below that it
 * always uses the null key.
 */
package com.dorderio.app.utilities

import android.os.Build
import android.text.method.DateTimeKeyListener
import android.widget.TextView
import androidx.annotation.GuardedBy
import androidx.annotation.RequiresApi
import com.dorderio.core.base.decimalFormatSymbols
import java.text.DecimalFormatSymbols
import java.util.Locale

class DateTimeMillisecondsKeyListener : DateTimeKeyListener {
    private constructor() : super() {
        // Below API 26 no locale is passed, so the shared decimalFormatSymbols gives the
        // separator.
        extraChars = charArrayOf('.', ',', decimalFormatSymbols.decimalSeparator)
    }

    @RequiresApi(26)
    private constructor(locale: Locale?) : super(locale) {
        // A null locale falls back to the shared decimalFormatSymbols. For a locale whose
        // separator is '.', '.' appears twice in extraChars.
        extraChars = charArrayOf('.', ',', (if (locale == null) decimalFormatSymbols else DecimalFormatSymbols.getInstance(locale)).decimalSeparator)
    }

    private val extraChars: CharArray
    override fun getAcceptedChars(): CharArray =
        super.getAcceptedChars().asSequence().plus(extraChars.asSequence()).minus('a').minus('m').minus('p').toList().toTypedArray().toCharArray()

    companion object {
        private val lock = Object()

        @GuardedBy("lock")
        private val listenersByLocale = LinkedHashMap<Locale?, DateTimeKeyListener>()

        fun forTextView(textView: TextView): DateTimeKeyListener =
            forLocale(if (Build.VERSION.SDK_INT < 26) null else textView.imeHintLocales?.takeIf { !it.isEmpty }?.get(0))

        fun forLocale(locale: Locale?): DateTimeKeyListener {
            // Lookup and insert run under one lock, so concurrent callers asking for the same
            // locale share a single instance.
            synchronized(lock) {
                var listener = listenersByLocale[locale]
                if (listener == null) {
                    listener = if (Build.VERSION.SDK_INT < 26) {
                        DateTimeMillisecondsKeyListener()
                    } else {
                        DateTimeMillisecondsKeyListener(locale)
                    }
                    // Entries are only ever added, so each locale's listener lives as long as the
                    // process.
                    listenersByLocale[locale] = listener!!
                }
                return listener
            }
        }
    }
}
