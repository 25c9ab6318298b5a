/*
 * Robolectric tests of the library as Head Booster uses it: the coffee button and the support
 * screen it opens, the cross-promotion cache and pick, and the compatibility card. The tests write
 * the feed cache and the last fetch time straight into preferences under the keys CrossPromoClient
 * reads, so no feed server is needed. Wherever a download is tried it is expected to fail, leaving
 * only the cache.
 */
package pl.norlatra.applib

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.norlatra.applib.crosspromo.CrossPromoApp
import pl.norlatra.applib.crosspromo.CrossPromoClient
import pl.norlatra.applib.databinding.ActivitySupportBinding
import pl.norlatra.applib.databinding.ViewCompatibilityCardBinding
import pl.norlatra.applib.support.SupportActivity
import pl.norlatra.applib.support.Supporter
import pl.norlatra.applib.ui.CompatibilityCard
import pl.norlatra.headbooster.AppTest
import pl.norlatra.headbooster.AppTest.views

@RunWith(RobolectricTestRunner::class)
class LibraryTest {

    private val app get() = AppTest.app
    /**
     * One day in milliseconds, used to place the last fetch 29 and 31 days back.
     */
    private val day = 24 * 60 * 60 * 1000L

    /**
     * The content frame's first child is the inflated layout root, which the binding wraps to
     * reach the screen's views.
     */
    private fun supportScreen(activity: Activity) =
        ActivitySupportBinding.bind(activity.findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0))

    @Test
    fun coffeeButtonOpensSupportScreenWhoseDonationHidesIt() {
        // The coffee button's click is only recorded by the shadow application, so the test takes
        // the intent and builds SupportActivity itself.
        AppTest.launchMain().get().views().coffeeButton.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(SupportActivity::class.java.name, intent.component!!.className)
        val support = Robolectric.buildActivity(SupportActivity::class.java, intent).setup().get()
        val screen = supportScreen(support)
        // The name comes from the host app's label, so the library screen shows Head Booster's
        // app_name.
        assertEquals(app.getString(pl.norlatra.headbooster.R.string.app_name), screen.supportAppName.text)
        assertFalse(screen.supportAlready.isVisible)

        screen.supportDonate.performClick()
        assertEquals(Supporter.DONATE_URL, shadowOf(app).nextStartedActivity.dataString)
        assertTrue(Supporter.hasDonated(app))
        assertTrue(screen.supportAlready.isVisible)
        // A new main screen hides the coffee button once hasDonated is true.
        assertFalse(AppTest.launchMain().get().views().coffeeButton.isVisible)
    }

    @Test
    fun supportScreenPromotesAnotherAppFromTheCachedFeed() {
        val noFeed = supportScreen(Robolectric.buildActivity(SupportActivity::class.java).setup().get())
        // The sleep gives the background fetch time to fail; with no cache the card must stay
        // hidden.
        Thread.sleep(300)
        AppTest.idle()
        assertFalse(noFeed.crossPromoCard.isVisible)

        // Same file and keys the support screen reads, with a fetch time of now, so the cached
        // feed counts as fresh.
        app.getSharedPreferences("applib_support", Context.MODE_PRIVATE).edit()
            .putString("cross_promo_feed_cache", FEED)
            .putLong("cross_promo_last_fetch_at", System.currentTimeMillis())
            .commit()
        val screen = supportScreen(Robolectric.buildActivity(SupportActivity::class.java).setup().get())
        AppTest.idleUntil { screen.crossPromoCard.isVisible }
        // The feed's first app has the host's own package as its slug, so pick skips it and shows
        // "other" with its English texts.
        assertEquals("Other App", screen.crossPromoName.text)
        assertEquals("Does other things", screen.crossPromoTagline.text)
        screen.crossPromoCard.performClick()
        assertEquals("https://apps-vendor.example/other", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun crossPromoCacheAndPick() {
        val prefs = app.getSharedPreferences("promo", Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        prefs.edit().putString("cross_promo_feed_cache", FEED).putLong("cross_promo_last_fetch_at", now - 29 * day).commit()
        // A cache 29 days old is returned as it is.
        assertEquals(2, runBlocking { CrossPromoClient.fetch(prefs) }!!.apps.size)
        // Stale, and the download fails here: the old cache still serves.
        prefs.edit().putLong("cross_promo_last_fetch_at", now - 31 * day).commit()
        assertEquals(2, runBlocking { CrossPromoClient.fetch(prefs) }!!.apps.size)
        // No cache and a failed download give null.
        assertNull(runBlocking { CrossPromoClient.fetch(app.getSharedPreferences("empty", Context.MODE_PRIVATE)) })

        assertTrue(CrossPromoClient.shouldRefetch(0L, now))
        // One millisecond short of the interval is still fresh, exactly the interval refetches,
        // and a zero timestamp always does.
        assertFalse(CrossPromoClient.shouldRefetch(now - CrossPromoClient.REFRESH_INTERVAL_MS + 1, now))
        assertTrue(CrossPromoClient.shouldRefetch(now - CrossPromoClient.REFRESH_INTERVAL_MS, now))

        val apps = listOf("self", "a", "b").map { CrossPromoApp(it, "", "", 1, emptyMap(), emptyMap()) }
        repeat(50) {
            // Repeated so that a pick varying between calls would show; it must skip both the host
            // app and the last one promoted while another is left.
            assertEquals("b", CrossPromoClient.pick(apps.take(2) + apps[2], "self", "a")!!.slug)
        }
        // When the last promoted app is the only candidate besides the host, it is picked again.
        assertEquals("a", CrossPromoClient.pick(apps.take(2), "self", "a")!!.slug)
        // With only the host app in the list there is nothing to pick.
        assertNull(CrossPromoClient.pick(apps.take(1), "self", null))
    }

    @Test
    fun compatibilityCardShowsListAndStaysDismissed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val slot = FrameLayout(activity)
        // "k" is the key under which closing the card is remembered.
        CompatibilityCard.show(slot, listOf("Boost", "EQ"), "k")
        val card = ViewCompatibilityCardBinding.bind(slot.getChildAt(0))
        assertEquals(CompatibilityCard.format(listOf("Boost", "EQ")), card.compatItems.text)
        assertEquals("Boost • EQ", card.compatItems.text)
        card.compatClose.performClick()
        assertEquals(View.GONE, slot.visibility)
        CompatibilityCard.show(slot, listOf("Boost"), "k")
        // The same key, once dismissed, adds nothing to the slot.
        assertEquals(0, slot.childCount)
        CompatibilityCard.show(slot, listOf("Boost"), "other")
        // A different key shows the card again.
        assertEquals(View.VISIBLE, slot.visibility)
        // An empty list hides the slot.
        CompatibilityCard.show(slot, emptyList())
        assertEquals(View.GONE, slot.visibility)
    }

    private companion object {
        const val FEED = """{"apps": [
            {"slug": "pl.norlatra.headbooster", "weight": 50, "name": {"en": "Head Booster"}},
            {"slug": "other", "link": "https://apps-vendor.example/other", "name": {"en": "Other App", "pl": "Inna"},
             "tagline": {"en": "Does other things"}}]}"""
    }
}
