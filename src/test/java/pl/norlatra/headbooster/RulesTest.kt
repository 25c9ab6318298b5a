/*
 * Checks the app's pure rules under Robolectric, which provides the SharedPreferences for
 * EqSettings: how BoostLevel splits a percentage into volume and gain, how saved equalizer levels
 * are fitted to a band count, band labels, the DialogMode curve, and Languages' fallback to the
 * system locale. The meta helper builds an EqMeta from a frequency list alone.
 */
package pl.norlatra.headbooster

import android.content.Context
import java.util.Locale
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.norlatra.applib.locale.Languages
import pl.norlatra.headbooster.boost.BoostLevel
import pl.norlatra.headbooster.eq.DialogMode
import pl.norlatra.headbooster.eq.EqMeta
import pl.norlatra.headbooster.eq.EqSettings

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * The band count comes from the list size. The level range defaults to ±1500, and the two
     * trailing lists are empty.
     */
    private fun meta(freqs: List<Int>, min: Int = -1500, max: Int = 1500) =
        EqMeta(freqs.size, min, max, freqs, emptyList(), emptyList())

    @Test
    fun boostLevelSplitsVolumeAndGain() {
        // Gain is 0 at or below 100% and 30 mB for each percent above it. For 165, that gives 65 ×
        // 30 = 1950 mB, which gainDbFor turns into 19 dB with the fraction dropped.
        assertEquals(0, BoostLevel.gainMbFor(-5))
        assertEquals(0, BoostLevel.gainMbFor(100))
        assertEquals(30, BoostLevel.gainMbFor(101))
        assertEquals(BoostLevel.GAIN_CAP_MB, BoostLevel.gainMbFor(BoostLevel.MAX_PERCENT))
        assertEquals(19, BoostLevel.gainDbFor(165))
        // The volume fraction starts at VOLUME_FLOOR for 0, is 0.6 at 25, and is capped at 1 from
        // 100 upward.
        assertEquals(BoostLevel.VOLUME_FLOOR, BoostLevel.volumeFractionFor(0), 1e-6f)
        assertEquals(0.6f, BoostLevel.volumeFractionFor(25), 1e-6f)
        assertEquals(1f, BoostLevel.volumeFractionFor(100), 1e-6f)
        assertEquals(1f, BoostLevel.volumeFractionFor(180), 1e-6f)
    }

    @Test
    fun eqSettingsLevelsPadDropAndCut() {
        val settings = EqSettings(AppTest.app.getSharedPreferences("rules", Context.MODE_PRIVATE))
        // With nothing saved, levels(n) is n zeros. Stored levels past n are dropped, and missing
        // ones are padded with 0.
        assertArrayEquals(IntArray(3), settings.levels(3))
        settings.saveLevels(intArrayOf(100, -200, 300, 400))
        assertArrayEquals(intArrayOf(100, -200, 300), settings.levels(3))
        assertArrayEquals(intArrayOf(100, -200, 300, 400, 0), settings.levels(5))
    }

    @Test
    fun eqBandLabels() {
        val meta = meta(listOf(60, 999, 1000, 4000, 12500))
        // Below 1000 the label is in Hz. From 1000 it is in k, with a decimal only when needed, as
        // in 12500 → 12.5k.
        assertEquals(listOf("60 Hz", "999 Hz", "1k", "4k", "12.5k"), (0 until 5).map { meta.formatBand(it) })
    }

    @Test
    fun dialogModeCurveByBandAndClampedToTheDeviceRange() {
        val freqs = listOf(149, 150, 499, 500, 1999, 2000, 5999, 6000)
        // The band bounds are 150, 500, 2000 and 6000 Hz, giving -300, -100, 200, 500 and 100 mB.
        // With a -200..300 range, 60 Hz's -300 clamps to -200 and 3000 Hz's 500 clamps to 300.
        assertArrayEquals(intArrayOf(-300, -100, -100, 200, 200, 500, 500, 100), DialogMode.levelsFor(meta(freqs)))
        assertArrayEquals(intArrayOf(-200, 300), DialogMode.levelsFor(meta(listOf(60, 3000), -200, 300)))
    }

    @Test
    fun currentLanguageFollowsTheSystemWhenNoneIsChosen() {
        // The default locale is JVM-wide, so it is saved and restored in finally. With no app
        // choice, pl-PL gives POLISH, and any other locale, such as German, gives ENGLISH.
        val system = Locale.getDefault()
        try {
            Locale.setDefault(Locale.forLanguageTag("pl-PL"))
            assertEquals(Languages.POLISH, Languages.current())
            Locale.setDefault(Locale.GERMANY)
            assertEquals(Languages.ENGLISH, Languages.current())
        } finally {
            Locale.setDefault(system)
        }
    }
}
