/*
 * Shows an ad banner in a container, either AdMob alone or a rotation over creatives from a
 * fetched feed. attach chooses the path: a blank feed URL, or a null or empty feed, goes straight
 * to showAdMob; otherwise rotate loops on the main-thread scope, choosing a creative each round
 * with pick. Impression and click counters kept in the "ads" preferences drive the choice. The
 * fields adView, admobInitialized and admobFailed are shared by every show call. Once a banner
 * load fails, AdMob entries show nothing for the rest of this manager's life, and destroy stops
 * the loop and releases the banner.
 */
package pl.norlatra.applib.ads

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pl.norlatra.applib.databinding.ViewHouseAdBinding
import pl.norlatra.applib.locale.Languages

/**
 * Waterfall z rotacją: ładuje feed reklam
 * i wybiera kreację „exploit + explore”, zapamiętując impresje/kliknięcia
 * w SharedPreferences. AdMob traktowany JAK KAŻDA INNA KREACJA (type =
 * "admob" w feedzie).
 *
 * Fallback: brak feedUrl, feed niedostępny lub pusty → sam AdMob.
 */
internal class WaterfallAdsManager(
    private val config: AdsConfig,
) : AdsManager {

    /**
     * Main dispatcher, so the view work in rotate runs on the UI thread; SupervisorJob keeps one
     * failed child from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var adView: AdView? = null
    private var admobInitialized = false
    private var admobFailed = false

    override fun attach(container: ViewGroup) {
        if (config.feedUrl.isBlank()) {
            showAdMob(container)
            return
        }
        val prefs = container.context.getSharedPreferences("ads", Context.MODE_PRIVATE)
        // The fetch suspends inside this coroutine, so attach returns at once and the container
        // stays unchanged until the feed arrives.
        scope.launch {
            val feed = AdFeedClient.fetch(config.feedUrl, prefs)
            if (feed == null || feed.ads.isEmpty()) {
                showAdMob(container)
            } else {
                rotate(container, prefs, feed)
            }
        }
    }

    private suspend fun rotate(container: ViewGroup, prefs: SharedPreferences, feed: AdFeed) {
        // Runs until destroy cancels the scope, which interrupts the coroutine at delay.
        while (true) {
            val creative = pick(prefs, feed.ads)
            // A creative whose type is neither "admob" nor "house" shows nothing, but its round
            // still waits the full refresh period.
            if (creative.type == "admob" && !admobFailed) {
                showAdMob(container)
            } else if (creative.type == "house") {
                showHouse(container, prefs, creative)
            }
            // admob z admobFailed → nic nie pokazuj, tylko kręć dalej.
            delay(feed.refreshSeconds * 1_000L)
        }
    }

    private fun pick(prefs: SharedPreferences, ads: List<AdCreative>): AdCreative {
        if (ads.size == 1) return ads.first()
        // With EXPLORE_RATE 0.25, about one round in four picks by weight alone, and the rest pick
        // the best score.
        val explore = Random.nextFloat() < EXPLORE_RATE
        return if (explore) {
            weightedRandom(ads)
        } else {
            // Exploit: najwyższy (clicks+1)/(impressions+2) × weight.
            // Prior Beta(1,1) — nieoglądana kreacja dostaje 0.5
            // i dojdzie do głosu.
            ads.maxBy { score(prefs, it) }
        }
    }

    private fun weightedRandom(ads: List<AdCreative>): AdCreative {
        // Example with weights 3 and 1: nextInt(4) yields 0 to 3. Values 0, 1 and 2 drop below
        // zero on the first ad, while 3 reaches 0 and then -1 on the second, so the odds are 3 in
        // 4 and 1 in 4.
        var left = Random.nextInt(ads.sumOf { it.weight })
        for (ad in ads) {
            left -= ad.weight
            if (left < 0) return ad
        }
        return ads.last()
    }

    private fun score(prefs: SharedPreferences, ad: AdCreative): Double {
        val impressions = prefs.getInt("imp_${ad.id}", 0)
        val clicks = prefs.getInt("clk_${ad.id}", 0)
        // Example: 1 click in 8 impressions with weight 2 gives 2/10 × 2 = 0.4, so an unseen
        // creative of weight 1, scoring 0.5, beats it.
        return (clicks + 1.0) / (impressions + 2.0) * ad.weight
    }

    private fun showHouse(container: ViewGroup, prefs: SharedPreferences, ad: AdCreative) {
        // Destroys any banner before its view is removed, so no AdView is left alive after it
        // leaves the layout.
        releaseAdView()
        container.removeAllViews()
        val tag = Languages.current().tag
        val binding = ViewHouseAdBinding.inflate(LayoutInflater.from(container.context), container, true)
        binding.houseAdText.text = ad.textFor(tag)
        binding.houseAdCta.text = ad.ctaFor(tag)
        binding.root.setOnClickListener {
            // The click is counted even when the creative has no URL to open.
            prefs.edit { putInt("clk_${ad.id}", prefs.getInt("clk_${ad.id}", 0) + 1) }
            if (ad.url.isNotEmpty()) {
                try {
                    container.context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(ad.url)),
                    )
                } catch (e: Exception) {
                    Log.w(TAG, "cannot open ${ad.url}", e)
                }
            }
        }
        // Impresja liczona przy każdym wyświetleniu, nie dopiero po kliknięciu.
        prefs.edit { putInt("imp_${ad.id}", prefs.getInt("imp_${ad.id}", 0) + 1) }
        container.visibility = View.VISIBLE
    }

    private fun showAdMob(container: ViewGroup) {
        if (admobFailed) {
            // AdMob już zawiódł: nic nie pokazuj, a pustą ramkę schowaj.
            if (container.childCount == 0) container.visibility = View.GONE
            return
        }
        if (!admobInitialized) {
            if (config.childDirected) {
                // Set before initialize, so the child-directed settings apply to every request
                // after it.
                MobileAds.setRequestConfiguration(
                    RequestConfiguration.Builder()
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                        .build(),
                )
            }
            MobileAds.initialize(container.context.applicationContext)
            admobInitialized = true
        }

        // If the current banner is already the sole child, it is left as it is, so consecutive
        // AdMob rounds do not reload it.
        if (adView?.parent === container && container.childCount == 1) return
        releaseAdView()
        container.removeAllViews()
        val banner = AdView(container.context).apply {
            adUnitId = config.admobBannerId
            setAdSize(adaptiveSize(container))
            adListener = object : AdListener() {
                override fun onAdLoaded() {
                    container.visibility = View.VISIBLE
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    Log.w(TAG, "admob failed: ${error.message}")
                    // From now on rotate skips AdMob entries and showAdMob returns early.
                    admobFailed = true
                    // W ramce tylko ten baner → chowaj ramkę.
                    if (container.childCount <= 1) {
                        container.visibility = View.GONE
                    }
                }
            }
        }
        adView = banner
        container.addView(banner)
        banner.loadAd(buildAdRequest())
    }

    private fun buildAdRequest(): AdRequest {
        val builder = AdRequest.Builder()
        if (config.childDirected) {
            // The AdMob "npa" extra set to "1" asks for non-personalized ads.
            val extras = Bundle().apply { putString("npa", "1") }
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder.build()
    }

    private fun adaptiveSize(container: ViewGroup): AdSize {
        val metrics = container.context.resources.displayMetrics
        // The adaptive size API takes the width in dp, so the pixel width is divided by density.
        val width = (metrics.widthPixels / metrics.density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(container.context, width)
    }

    private fun releaseAdView() {
        adView?.destroy()
        adView = null
    }

    override fun destroy() {
        scope.cancel()
        releaseAdView()
    }

    private companion object {
        const val TAG = "WaterfallAds"
        const val EXPLORE_RATE = 0.25f
    }
}
