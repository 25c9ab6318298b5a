package pl.norlatra.applib.crosspromo

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Pobiera plik indeksu cross-promo i buduje losowanie ważone z cache'em.
 *
 * - Re-fetch co ~30 dni (cache w SharedPreferences).
 * - Synchroniczny timeout 4s — operacja w coroutine, blokowane jest tylko IO scope.
 * - Format JSON:
 *   ```json
 *   {
 *     "apps": [
 *       {
 *         "slug": "example-app",
 *         "iconUrl": "https://promo.example/cross-promo/example-app/icon.webp",
 *         "link": "https://play.google.com/...",
 *         "weight": 1,
 *         "name":    { "en": "Example App", "pl": "Example App" },
 *         "tagline": { "en": "..", "pl": ".." }
 *       }
 *     ]
 *   }
 *   ```
 *
 * Wybór ważony: apka z `weight: 3` ma średnio 3× wyższe szanse
 * niż apka z `weight: 1`.
 *
 * Selektor losowania uwzględnia również (opcjonalnie) `avoidSlug` — wybieramy
 * inny niż ostatnio pokazywany, chyba że to jedyny kandydat.
 */
object CrossPromoClient {

    private const val TAG = "CrossPromoClient"
    const val FEED_URL = "https://promo.example/cross-promo.json"
    private const val CACHE_KEY = "cross_promo_feed_cache"
    private const val LAST_FETCH_KEY = "cross_promo_last_fetch_at"

    /** Re-fetch raz na 30 dni. */
    const val REFRESH_INTERVAL_MS = 30L * 24 * 60 * 60 * 1000

    /**
     * Pobiera feed z cache'em. Jeśli nie ma cache albo trzeba odświeżyć (patrz [shouldRefetch]),
     * próbuje re-fetchować. Na błąd pobierania zwraca stary cache (offline-friendly).
     */
    suspend fun fetch(prefs: SharedPreferences): CrossPromoFeed? = withContext(Dispatchers.IO) {
        val cached = prefs.getString(CACHE_KEY, null)
        val lastFetchAt = prefs.getLong(LAST_FETCH_KEY, 0L)

        // A fresh-enough cache is parsed on every call; nothing is kept in memory between calls.
        if (cached != null && !shouldRefetch(lastFetchAt, System.currentTimeMillis())) {
            return@withContext parse(cached)
        }

        val fresh = download(FEED_URL)
        val feed = fresh?.let { parse(it) }
        if (feed != null) {
            // Cache and timestamp are written only for a download that parses, so a failed fetch
            // retries on the next call instead of waiting 30 days.
            val editor = prefs.edit()
            editor.putString(CACHE_KEY, fresh)
            editor.putLong(LAST_FETCH_KEY, System.currentTimeMillis())
            editor.apply()
            feed
        } else if (cached != null) {
            // A stale cache still wins over null when the network fails, whatever its age.
            parse(cached)  // stary cache jako fallback offline-friendly
        } else {
            null
        }
    }

    /** Pobiera ikonę z URL synchronicznie (4s timeout). Null na błąd. */
    suspend fun loadIcon(url: String): Bitmap? = withContext(Dispatchers.IO) {
        if (url.isBlank()) return@withContext null
        try {
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 4000
                readTimeout = 4000
            }
            try {
                if (conn.responseCode != HttpURLConnection.HTTP_OK) return@withContext null
                conn.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally { conn.disconnect() }
        } catch (e: Exception) {
            Log.w(TAG, "icon fetch failed: ${e.message}")
            null
        }
    }

    private fun download(feedUrl: String): String? {
        return try {
            val conn = (URL(feedUrl).openConnection() as HttpURLConnection).apply {
                connectTimeout = 4000
                readTimeout = 4000
                requestMethod = "GET"
            }
            try {
                if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, "feed http ${conn.responseCode}")
                    return null
                }
                conn.inputStream.bufferedReader().use { it.readText() }
            } finally { conn.disconnect() }
        } catch (e: Exception) {
            Log.w(TAG, "feed fetch failed: ${e.message}")
            null
        }
    }

    internal fun parse(json: String): CrossPromoFeed? {
        return try {
            val root = JSONObject(json)
            val arr = root.getJSONArray("apps")
            val apps = (0 until arr.length()).map { i ->
                val o = arr.getJSONObject(i)
                CrossPromoApp(
                    slug = o.getString("slug"),
                    iconUrl = o.optString("iconUrl", ""),
                    link = o.optString("link", ""),
                    weight = o.optInt("weight", 1).coerceAtLeast(1),
                    name = o.optJSONObject("name")?.toStringMap() ?: emptyMap(),
                    tagline = o.optJSONObject("tagline")?.toStringMap() ?: emptyMap(),
                )
            }
            CrossPromoFeed(apps)
        } catch (e: Exception) {
            Log.w(TAG, "feed parse failed", e)
            null
        }
    }

    private fun JSONObject.toStringMap(): Map<String, String> =
        keys().asSequence().associateWith { getString(it) }

    /**
     * Wybiera apkę z zachowaniem wag. `excludeSlug` = "ta apka, którą i tak masz"
     * (zwykle własny slug). `avoidSlug` = poprzednio pokazywana, do losowania inne.
     */
    fun pick(
        apps: List<CrossPromoApp>,
        excludeSlug: String,
        avoidSlug: String?,
    ): CrossPromoApp? {
        val candidates = apps.filter { it.slug != excludeSlug }
        if (candidates.isEmpty()) return null
        var pick = weightedRandom(candidates)
        // Spróbuj uniknąć ostatnio pokazywanej (jeśli mamy >1 kandydata).
        if (pick.slug == avoidSlug && candidates.size != 1) {
            val alt = candidates.filter { it.slug != avoidSlug }
            // The alternative draw is fully re-weighted among the other apps; alt is never empty
            // here because candidates holds more than one distinct pick.
            pick = weightedRandom(alt.ifEmpty { candidates })
        }
        return pick
    }

    private fun weightedRandom(apps: List<CrossPromoApp>): CrossPromoApp {
        // Each weight is at least 1 after parse, so total is positive for a non-empty list and
        // nextInt never sees zero.
        val total = apps.sumOf { it.weight }
        // nextInt(total) gives 0..total-1; with weights 1 and 3, values 0 pick the first app and
        // 1..3 the second, so 1:3 odds.
        var rand = Random.nextInt(total)
        for (a in apps) {
            rand -= a.weight
            if (rand < 0) return a
        }
        // Unreachable while every weight is at least 1, since rand starts below the summed
        // weights; it only satisfies the return type.
        return apps.last()
    }

    /** Odświeżenie potrzebne, gdy nigdy nie pobierano albo minęło co najmniej REFRESH_INTERVAL_MS. */
    internal fun shouldRefetch(lastFetchAt: Long, now: Long): Boolean =
        lastFetchAt == 0L || now - lastFetchAt >= REFRESH_INTERVAL_MS
}
