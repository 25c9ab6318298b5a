package pl.norlatra.applib.ads

import android.content.SharedPreferences
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Fetches the external house-ad feed and parses it with [org.json.JSONObject].
 *
 * Every successful fetch is written to [SharedPreferences] under [CACHE_KEY]
 * so that if a later download fails, we can fall back on the last-known-good
 * feed instead of showing no ads at all.
 */
internal object AdFeedClient {

    private const val TAG = "AdFeedClient"
    private const val CACHE_KEY = "ad_feed_cache"

    suspend fun fetch(feedUrl: String, prefs: SharedPreferences): AdFeed? =
        withContext(Dispatchers.IO) {
            val remote = download(feedUrl)
            val feed = remote?.let { parse(it) }
            if (feed != null) {
                // Only a body that parses is cached, so a malformed one keeps the last-known-good
                // feed.
                prefs.edit().putString(CACHE_KEY, remote).apply()
                return@withContext feed
            }
            // Any failed download, including a non-200 status or a body that doesn't parse, falls
            // back to the cached body, and that is parsed again on every call.
            prefs.getString(CACHE_KEY, null)?.let { cached -> parse(cached) }
        }

    private fun download(url: String): String? = try {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 4_000
        connection.readTimeout = 4_000
        connection.requestMethod = "GET"
        try {
            // A redirect status also counts as failure here, because only 200 is accepted.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "feed http ${connection.responseCode}")
                null
            } else {
                connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            }
        } finally {
            // Runs on both branches, after the body has been fully read on success.
            connection.disconnect()
        }
    } catch (e: Exception) {
        Log.w(TAG, "feed fetch failed: ${e.message}")
        null
    }

    /**
     * All or nothing: one malformed ad, a missing "ads" array or a non-string text value makes the
     * whole feed null.
     */
    internal fun parse(json: String): AdFeed? = try {
        val root = JSONObject(json)
        val ads = mutableListOf<AdCreative>()
        val arr = root.getJSONArray("ads")
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            ads += AdCreative(
                id = o.getString("id"),
                type = o.optString("type", "house"),
                weight = o.optInt("weight", 1).coerceAtLeast(1),
                url = o.optString("url", ""),
                text = o.optJSONObject("text").toStringMap(),
                cta = o.optJSONObject("cta").toStringMap()
            )
        }
        AdFeed(
            refreshSeconds = root.optInt("refreshSeconds", 45).coerceIn(15, 600),
            ads = ads
        )
    } catch (e: Exception) {
        Log.w(TAG, "feed parse failed", e)
        null
    }

    private fun JSONObject?.toStringMap(): Map<String, String> {
        if (this == null) return emptyMap()
        val out = mutableMapOf<String, String>()
        // getString throws when a value is not a string, which fails the whole parse.
        keys().forEach { key -> out[key] = getString(key) }
        return out
    }
}
