package pl.norlatra.applib.ads

/**
 * Container for a fetched remote feed. [refreshSeconds] is the refresh
 * interval given by the feed, clamped to 15..600 seconds when parsed.
 */
internal data class AdFeed(
    val refreshSeconds: Int,
    val ads: List<AdCreative>
)
