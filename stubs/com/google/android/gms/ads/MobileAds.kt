// Stand-in for the AdMob SDK (com.google.android.gms:play-services-ads), whose dependencies are
// not served here: only the members this project calls. There is no ad server, so every load
// fails, as the SDK reports it offline.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

object MobileAds {
    /**
     * Ignored here, unlike the SDK, which applies it to later requests.
     */
    fun setRequestConfiguration(configuration: RequestConfiguration) = Unit

    /**
     * A no-op here; the SDK starts initializing.
     */
    fun initialize(context: Context) = Unit
}

class RequestConfiguration private constructor() {
    class Builder {
        fun setTestDeviceIds(ids: List<String>) = this
        fun setTagForChildDirectedTreatment(tag: Int) = this
        fun setMaxAdContentRating(rating: String) = this
        fun build() = RequestConfiguration()
    }

    companion object {
        const val TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1
        const val MAX_AD_CONTENT_RATING_G = "G"
    }
}

class AdRequest private constructor() {
    class Builder {
        fun addNetworkExtrasBundle(adapter: Class<*>, extras: Bundle) = this
        fun build() = AdRequest()
    }
}

class AdSize private constructor() {
    companion object {
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize()
    }
}

class LoadAdError(val message: String)

open class AdListener {
    open fun onAdLoaded() = Unit
    open fun onAdFailedToLoad(error: LoadAdError) = Unit
}

/** A banner view that never gets an ad: loadAd reports a network error on the main thread. */
class AdView(context: Context) : View(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setAdSize(size: AdSize) = Unit

    fun loadAd(request: AdRequest) {
        mainHandler.post { adListener?.onAdFailedToLoad(LoadAdError("Network error")) }
    }

    fun destroy() {
        mainHandler.removeCallbacksAndMessages(null)
        adListener = null
    }
}
