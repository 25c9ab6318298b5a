package pl.norlatra.headbooster.eq

import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Persisted equalizer configuration: on/off, per-band levels (millibels) and the selected
 * device preset index (or -1 for a custom curve). Levels are stored as a flat
 * comma-separated string aligned with the device’s band order.
 */
class EqSettings(private val prefs: SharedPreferences) {

    var enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, false)
        set(value) = prefs.edit { putBoolean(KEY_ENABLED, value) }

    /** Device factory-preset index, or -1 when the user has a custom curve. */
    var presetIndex: Int
        get() = prefs.getInt(KEY_PRESET, -1)
        set(value) = prefs.edit { putInt(KEY_PRESET, value) }

    /** Per-band levels in millibels, length = bandCount. Defaults to flat (all 0 dB). */
    fun levels(bandCount: Int): IntArray {
        val raw = prefs.getString(KEY_LEVELS, null)
        // Unparsable entries are dropped rather than kept as gaps, so later values shift one band
        // earlier.
        val parsed = raw?.split(',')?.mapNotNull { it.toIntOrNull() }
        // Missing or short data pads with 0; extra stored values beyond bandCount are ignored.
        return IntArray(bandCount) { i -> parsed?.getOrNull(i) ?: 0 }
    }

    fun saveLevels(levels: IntArray) {
        // Levels are stored as given; nothing here checks the length against the device band
        // count.
        prefs.edit { putString(KEY_LEVELS, levels.joinToString(",")) }
    }

    private companion object {
        const val KEY_ENABLED = "eq_enabled"
        const val KEY_PRESET = "eq_preset"
        const val KEY_LEVELS = "eq_levels"
    }
}
