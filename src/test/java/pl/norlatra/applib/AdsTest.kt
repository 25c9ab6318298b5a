/*
 * Robolectric tests of the ad managers. attach builds a manager through Ads.create, attaches it to
 * a new slot, runs the main looper until the slot shows an outcome, then destroys the manager. The
 * feed test serves a feed from a local HTTP server, then checks that the cache still serves it
 * after the server stops, then checks the fallback once the preferences are cleared. The parse
 * test fixes the feed's limits and defaults, and the last test drives HouseAdsManager and
 * NoOpAdsManager directly.
 */
package pl.norlatra.applib

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norlatra.applib.ads.AdFeedClient
import pl.norlatra.applib.ads.Ads
import pl.norlatra.applib.ads.AdsConfig
import pl.norlatra.applib.ads.HouseAdsManager
import pl.norlatra.applib.ads.NoOpAdsManager
import pl.norlatra.applib.databinding.ViewHouseAdBinding
import pl.norlatra.headbooster.AppTest

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * The "ads" preferences, where the tests expect the impression and click counters and the
     * cached feed.
     */
    private val prefs get() = activity.getSharedPreferences("ads", Context.MODE_PRIVATE)

    /** Attaches a manager from Ads.create to a new slot and waits until the slot shows its outcome. */
    private fun attach(feedUrl: String, done: (FrameLayout) -> Boolean): FrameLayout {
        val slot = FrameLayout(activity)
        val manager = Ads.create(AdsConfig(feedUrl, "banner"))
        manager.attach(slot)
        // idleUntil gives up after about 300 rounds without failing, so it is the asserts that
        // follow that catch a slot that never filled.
        AppTest.idleUntil { done(slot) }
        manager.destroy()
        return slot
    }

    @Test
    fun feedShowsHouseAdsCountsThemAndFallsBackToCacheThenAdMob() {
        // Port 0 lets the system choose a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/feed") { exchange ->
            val body = FEED.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val url = "http://127.0.0.1:${server.address.port}/feed"
        try {
            val ad = ViewHouseAdBinding.bind(attach(url) { it.childCount > 0 }.getChildAt(0))
            assertEquals("Try it", ad.houseAdText.text)
            assertEquals("Open", ad.houseAdCta.text)
            // A shown ad counts one impression under "imp_" plus its id; clicks count under
            // "clk_".
            assertEquals(1, prefs.getInt("imp_h1", 0))
            ad.root.performClick()
            assertEquals(1, prefs.getInt("clk_h1", 0))
            assertEquals("https://apps-vendor.example/h1", shadowOf(activity).nextStartedActivity.dataString)
        } finally {
            // Stopped in finally, so a failing assert does not leave the port bound; stopping it
            // is also what the cache check relies on.
            server.stop(0)
        }
        // The server is gone: the cached feed still serves the ad.
        attach(url) { it.childCount > 0 }
        assertEquals(2, prefs.getInt("imp_h1", 0))
        // No cache either: AdMob, whose failed load hides the slot.
        prefs.edit().clear().commit()
        assertEquals(View.GONE, attach(url) { it.visibility == View.GONE }.visibility)
    }

    @Test
    fun feedParseRules() {
        val feed = AdFeedClient.parse("""{"refreshSeconds": 5, "ads": [{"id": "a", "weight": 0}, {"id": "b", "weight": 3}]}""")!!
        // A refreshSeconds of 5 is raised to 15, a weight of 0 to 1, and a missing type becomes
        // "house".
        assertEquals(15, feed.refreshSeconds)
        assertEquals(listOf(1, 3), feed.ads.map { it.weight })
        assertEquals("house", feed.ads[0].type)
        // 9999 is capped at 600, and a missing refreshSeconds gives 45.
        assertEquals(600, AdFeedClient.parse("""{"refreshSeconds": 9999, "ads": []}""")!!.refreshSeconds)
        assertEquals(45, AdFeedClient.parse("""{"ads": []}""")!!.refreshSeconds)
        // One bad ad fails the whole feed.
        assertNull(AdFeedClient.parse("""{"ads": [{"id": "a"}, {"weight": 2}]}"""))
        // A feed with no "ads" array gives null.
        assertNull(AdFeedClient.parse("""{"refreshSeconds": 30}"""))
    }

    @Test
    fun houseAndNoOpManagers() {
        val slot = FrameLayout(activity)
        HouseAdsManager("Our apps", "See", "https://apps-vendor.example/all").attach(slot)
        val ad = ViewHouseAdBinding.bind(slot.getChildAt(0))
        assertEquals("Our apps", ad.houseAdText.text)
        ad.root.performClick()
        assertEquals("https://apps-vendor.example/all", shadowOf(activity).nextStartedActivity.dataString)
        // Reusing the slot shows that NoOpAdsManager hides it rather than leaving the house ad
        // visible.
        NoOpAdsManager().attach(slot)
        assertEquals(View.GONE, slot.visibility)
    }

    private companion object {
        const val FEED = """{"refreshSeconds": 30, "ads": [{"id": "h1", "type": "house",
            "url": "https://apps-vendor.example/h1", "text": {"en": "Try it", "pl": "Wypróbuj"},
            "cta": {"en": "Open", "pl": "Otwórz"}}]}"""
    }
}
