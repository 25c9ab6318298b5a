package pl.norlatra.applib.ads

/**
 * One house ad as described by the remote feed (see [WaterfallAdsManager]).
 *
 * [text] and [cta] are per-locale lookup tables keyed by short language tag
 * (`"en"`, `"pl"`, …). Callers should use [textFor] / [ctaFor], which fall
 * back to `"en"` and then to an empty string when a translation is missing.
 */
data class AdCreative(
    val id: String,
    val type: String,
    val weight: Int,
    val url: String,
    val text: Map<String, String>,
    val cta: Map<String, String>
) {
    /**
     * An empty string counts as present, so a blank translation in [text] is returned as is rather
     * than falling back to "en".
     */
    fun textFor(lang: String): String = text[lang] ?: text["en"].orEmpty()
    fun ctaFor(lang: String): String = cta[lang] ?: cta["en"].orEmpty()
}
