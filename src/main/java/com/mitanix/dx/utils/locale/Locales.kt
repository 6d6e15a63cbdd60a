/*
 * Maps each supported language code to its Locale; this is a plain read-only map, so looking up a
 * code not listed here returns null.
 */
package com.mitanix.dx.utils.locale

import java.util.Locale

/**
 * The app's languages, keyed by the "lang" preference code.
 */
object Locales {
    val mAllLanguages: Map<String, Locale> = mapOf(
        "en" to Locale.ENGLISH,
        "pt" to Locale("pt"),
        "es" to Locale("es"),
        "fr" to Locale.FRENCH,
        "de" to Locale.GERMAN,
        "it" to Locale.ITALIAN,
        "ru" to Locale("ru"),
        "ar" to Locale("ar"),
        "ja" to Locale.JAPANESE,
        "ko" to Locale.KOREAN,
        "zh" to Locale.CHINESE
    )
}
