package pl.norlatra.applib.crosspromo

data class CrossPromoApp(
    val slug: String,
    val iconUrl: String,
    val link: String,
    val weight: Int,
    val name: Map<String, String>,
    val tagline: Map<String, String>,
) {
    /** Lokalizowana nazwa, fallback na 'en' a potem pusty string. */
    fun nameFor(lang: String): String = name[lang] ?: name["en"] ?: ""

    /**
     * Same fallback as nameFor: requested language, then "en", then an empty string, so a missing
     * tagline renders blank rather than failing.
     */
    fun taglineFor(lang: String): String = tagline[lang] ?: tagline["en"] ?: ""
}
