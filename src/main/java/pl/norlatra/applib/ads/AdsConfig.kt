package pl.norlatra.applib.ads

/**
 * Configuration consumed by [Ads.create].
 */
data class AdsConfig(
    /** URL of the remote house-ad feed JSON. */
    val feedUrl: String,
    /** AdMob banner unit id. */
    val admobBannerId: String,
    /** True for child-directed apps. */
    val childDirected: Boolean = false
)
