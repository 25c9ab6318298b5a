/*
 * Robolectric tests of the equalizer sheet and of dialog mode, run against the DeviceEqualizer
 * shadow, which gives five bands and the presets. Each test resets the service and grants
 * notification permission, then drives the main screen. It reads the levels in the last intent
 * delivered to the service through levelsSent, and the stored state through EqSettings over the
 * "headbooster" preferences. The tests cover presets and band moves, dialog mode's voice curve and
 * its restore, and saved levels clamped to the device's range.
 */
package pl.norlatra.headbooster

import android.Manifest
import android.content.Context
import android.media.audiofx.Equalizer
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.chip.ChipGroup
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.slider.Slider
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import pl.norlatra.headbooster.AppTest.deliver
import pl.norlatra.headbooster.AppTest.effect
import pl.norlatra.headbooster.AppTest.views
import pl.norlatra.headbooster.eq.DialogMode
import pl.norlatra.headbooster.eq.EqMeta
import pl.norlatra.headbooster.eq.EqSettings
import pl.norlatra.headbooster.service.BoostService

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceEqualizer::class])
class EqualizerTest {

    private val prefs get() = AppTest.app.getSharedPreferences("headbooster", Context.MODE_PRIVATE)
    /**
     * The shadow's Rock preset, which is what its chip must send.
     */
    private val rock = DeviceEqualizer.PRESETS.getValue("Rock").toIntArray()

    @Before
    fun setUp() {
        AppTest.resetService()
        shadowOf(AppTest.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    /**
     * Delivers every pending command and returns the EQ levels of the last one; that command must
     * carry them.
     */
    private fun levelsSent(service: org.robolectric.android.controller.ServiceController<BoostService>) =
        deliver(service).last().getIntArrayExtra(BoostService.EXTRA_EQ_LEVELS_MB)!!

    @Test
    fun sheetShowsDeviceBandsAndPresetsAndSendsChanges() {
        val activity = AppTest.launchMain().get()
        val service = AppTest.service()
        activity.views().eqButton.performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val bands = sheet.findViewById<LinearLayout>(R.id.bandContainer)!!
        val presets = sheet.findViewById<ChipGroup>(R.id.presetGroup)!!
        val switch = sheet.findViewById<MaterialSwitch>(R.id.eqSwitch)!!
        assertEquals(5, bands.childCount)
        // The second band's label comes from the shadow's band frequencies.
        assertEquals("230 Hz", bands.getChildAt(1).findViewById<TextView>(R.id.bandLabel)!!.text)
        assertEquals(2, presets.childCount)

        // A preset turns the EQ on and reaches the device's equalizer.
        presets.getChildAt(1).performClick()
        assertArrayEquals(rock, levelsSent(service))
        assertTrue(BoostService.eqActive.value)
        // The levels reach the service's equalizer effect itself, not only the intent.
        assertEquals(500.toShort(), service.effect<Equalizer>("equalizer")!!.getBandLevel(0))
        // Index 1 is the chip that was clicked.
        assertEquals(1, EqSettings(prefs).presetIndex)

        // Moving a band leaves the preset and is saved.
        val slider = bands.getChildAt(0).findViewById<Slider>(R.id.bandSlider)!!
        // Dragging to the slider's right end sets band 0 to 1500, the device maximum.
        AppTest.drag(slider, slider.width - 1f to slider.height / 2f)
        val custom = levelsSent(service)
        assertEquals(1500, custom[0])
        assertArrayEquals(custom, EqSettings(prefs).levels(5))
        // −1 marks that no preset is selected.
        assertEquals(-1, EqSettings(prefs).presetIndex)

        switch.isChecked = false
        deliver(service)
        assertFalse(BoostService.eqActive.value)
        assertFalse(EqSettings(prefs).enabled)
    }

    @Test
    fun dialogModeAppliesTheVoiceCurveAndRestoresTheEq() {
        val previous = intArrayOf(100, 200, 300, 400, 500)
        EqSettings(prefs).saveLevels(previous)
        val activity = AppTest.launchMain().get()
        val service = AppTest.service()
        activity.views().dialogButton.performClick()
        // The voice curve is what DialogMode.levelsFor makes from the probed device metadata.
        assertArrayEquals(DialogMode.levelsFor(EqMeta.probe()!!), levelsSent(service))
        assertTrue(BoostService.eqActive.value)

        activity.views().dialogButton.performClick()
        // The second press restores the saved levels, and the EQ goes inactive because it was not
        // enabled before.
        assertArrayEquals(previous, levelsSent(service))
        assertFalse(BoostService.eqActive.value)
        assertArrayEquals(previous, EqSettings(prefs).levels(5))

        // A change in the EQ sheet ends dialog mode.
        activity.views().dialogButton.performClick()
        activity.views().eqButton.performClick()
        ShadowDialog.getLatestDialog().findViewById<MaterialSwitch>(R.id.eqSwitch)!!.isChecked = false
        // The read defaults to true, so only a stored false passes.
        assertFalse(prefs.getBoolean("dialog_mode", true))
    }

    @Test
    fun savedLevelsOutsideTheDeviceRangeReachItClamped() {
        val saved = intArrayOf(2000, 0, 0, 0, 0)
        // 2000 is above the device's band range, so it reaches the service as 1500.
        val clamped = intArrayOf(1500, 0, 0, 0, 0)
        EqSettings(prefs).apply { enabled = true; saveLevels(saved) }
        val activity = AppTest.launchMain().get()
        val service = AppTest.service()
        // Launching the main screen sends the saved, enabled levels already clamped.
        assertArrayEquals(clamped, levelsSent(service))
        assertTrue(BoostService.eqActive.value)

        // Dialog mode restores the saved levels it found.
        activity.views().dialogButton.performClick()
        activity.views().dialogButton.performClick()
        // After dialog mode on and off, the clamped levels come back and the EQ stays active.
        assertArrayEquals(clamped, levelsSent(service))
        assertTrue(BoostService.eqActive.value)

        // So does the sheet's switch.
        EqSettings(prefs).saveLevels(saved)
        activity.views().eqButton.performClick()
        val switch = ShadowDialog.getLatestDialog().findViewById<MaterialSwitch>(R.id.eqSwitch)!!
        switch.isChecked = false
        // Off then on sends the saved levels again, clamped.
        switch.isChecked = true
        assertArrayEquals(clamped, levelsSent(service))
        assertTrue(BoostService.eqActive.value)
        // Clamped levels raise no EQ error.
        assertFalse(BoostService.eqError.value)
    }
}
