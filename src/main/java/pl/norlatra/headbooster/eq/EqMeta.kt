package pl.norlatra.headbooster.eq

import android.media.audiofx.Equalizer
import android.util.Log

/**
 * Static description of the device’s equalizer: how many bands, their center frequencies, the
 * supported level range and the factory presets. Probed from [android.media.audiofx.Equalizer]
 * so the UI can render exactly the device bands.
 */
data class EqMeta(
    val bandCount: Int,
    val minLevelMb: Int,          // millibels
    val maxLevelMb: Int,          // millibels
    val bandFreqsHz: List<Int>,   // center freq per band, Hz
    val presetNames: List<String>,
    val presetLevelsMb: List<IntArray>, // factory preset band gains (millibels), one per preset
) {
    /** Short human label for a band, e.g. 60 Hz, 4k, 12.5k. */
    fun formatBand(index: Int): String {
        val hz = bandFreqsHz[index]
        // One decimal is kept, so 12500 Hz gives 12.5k and 4000 Hz gives 4k; the decimal separator
        // follows the default locale, so a zero decimal after either a point or a comma is dropped.
        return if (hz < 1000) "$hz Hz" else String.format("%.1fk", hz / 1000f).replace(Regex("[.,]0k"), "k")
    }

    companion object {
        private const val TAG = "EqMeta"

        /** Probe the device equalizer. Returns null if the Equalizer can’t be used. */
        fun probe(): EqMeta? = try {
            // Priority 0 on audio session 0; this instance is only for reading capabilities and is
            // released below.
            val eq = Equalizer(0, 0)
            try {
                val bands = eq.numberOfBands.toInt()
                val range = eq.bandLevelRange
                // getCenterFreq reports milliHertz; integer division drops any fraction of a Hz.
                val freqs = (0 until bands).map { eq.getCenterFreq(it.toShort()) / 1000 } // mHz→Hz
                val presets = (0 until eq.numberOfPresets.toInt()).map { eq.getPresetName(it.toShort()) }
                val presetLevels = (0 until presets.size).map { p ->
                    eq.usePreset(p.toShort())
                    IntArray(bands) { b -> eq.getBandLevel(b.toShort()).toInt() }
                }
                EqMeta(bands, range[0].toInt(), range[1].toInt(), freqs, presets, presetLevels)
            } finally {
                // Released even when a read throws, before the outer catch turns the failure into
                // null.
                eq.release()
            }
        } catch (e: RuntimeException) {
            Log.w(TAG, "equalizer probe failed", e)
            null
        }
    }
}
