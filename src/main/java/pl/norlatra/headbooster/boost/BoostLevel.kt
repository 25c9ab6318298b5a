package pl.norlatra.headbooster.boost

import kotlin.math.sqrt

/**
 * Maps a single boost percent onto a stream-volume fraction (up to 100 %) and an extra gain
 * (above 100 %).
 */
object BoostLevel {
    const val MAX_PERCENT = 200
    const val GAIN_CAP_MB = 3000       // gain in millibels at 200 %
    const val WARN_PERCENT = 120
    const val VOLUME_FLOOR = 0.20f     // stream-volume fraction at 0 %

    /** Extra gain in millibels for 'percent'; 0 up to 100 %, then linear. */
    fun gainMbFor(percent: Int): Int = when {
        // Negative percents also give 0, as they fall into this branch.
        percent <= 100 -> 0
        else -> (percent - 100) * GAIN_CAP_MB / 100
    }

    /**
     * Always between VOLUME_FLOOR and 1; e.g. 25 % gives 0.20 + 0.5 × 0.80 = 0.60, and 0 % still
     * gives 0.20.
     */
    fun volumeFractionFor(percent: Int): Float {
        // Only the lower end is left open; any percent above 100 maps to full stream volume and
        // the rest comes from gainMbFor.
        val p = percent.coerceAtMost(100)
        val linear = p / 100f
        // Perceived loudness ~ sqrt(linear) — sqrt curve makes the bottom of the slider actually
        // audible instead of being lost at tiny linear gains.
        val perceived = sqrt(linear)
        return VOLUME_FLOOR + perceived * (1f - VOLUME_FLOOR)
    }

    /** Extra gain for 'percent' in whole dB. */
    fun gainDbFor(percent: Int): Int = gainMbFor(percent) / 100
}
