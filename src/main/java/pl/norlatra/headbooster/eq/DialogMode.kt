package pl.norlatra.headbooster.eq

/**
 * "Dialog / Voice" equalizer preset, generated from the actual device's band list so it works
 * on any hardware without guessing band indices.
 *
 * Cuts bass and low-mids and boosts the mid / presence range so speech stands out.
 */
object DialogMode {

    /**
     * Returns the dialog-mode band levels for the given device's EQ band set, clamped to the
     * device's own min/max level range.
     */
    fun levelsFor(meta: EqMeta): IntArray {
        // The result has one level per device band, in the device's band order.
        val n = meta.bandCount
        val out = IntArray(n)
        for (i in 0 until n) {
            val f = meta.bandFreqsHz[i]
            // Thresholds are exclusive upper bounds, e.g. a band centred at 150 Hz counts as
            // low-mid.
            out[i] = when {
                f < 150   -> -300   // deep bass: -3 dB
                f < 500   -> -100   // low-mids: -1 dB
                f < 2000  -> +200   // voice fundamentals: +2 dB
                f < 6000  -> +500   // presence / consonant detail: +5 dB
                else      -> +100   // air / brilliance: +1 dB
            }.coerceIn(meta.minLevelMb, meta.maxLevelMb)
        }
        return out
    }
}
