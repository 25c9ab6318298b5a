package pl.norlatra.applib.ads

/**
 * Factory entry point. Apps should depend on [AdsManager] and use the
 * instance created here.
 */
object Ads {

    /**
     * Every config goes to the waterfall manager; callers get only the interface.
     */
    fun create(config: AdsConfig): AdsManager = WaterfallAdsManager(config)
}
