package pl.norlatra.applib.locale

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import java.util.Locale

/** The languages the apps offer, by the tags their feeds key texts by. */
enum class Languages(val tag: String) {
    ENGLISH("en"),
    POLISH("pl");

    /** The language's name in itself, e.g. "Polski". */
    val nativeName: String
        get() = Locale.forLanguageTag(tag).let { locale ->
            locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) }
        }

    companion object {
        /** The offered language in effect: the app's chosen one, else the system's, else English. */
        fun current(): Languages {
            val chosen = AppCompatDelegate.getApplicationLocales()
            // An empty list means the app follows the system. Only the first locale is checked, so
            // a second preferred language never counts.
            val locale = if (chosen.isEmpty) LocaleListCompat.getDefault()[0] else chosen[0]
            // Matches on the language subtag alone, so "pl-PL" counts as Polish; any unoffered
            // language, or a null locale, gives English.
            return entries.firstOrNull { it.tag == locale?.language } ?: ENGLISH
        }
    }
}
