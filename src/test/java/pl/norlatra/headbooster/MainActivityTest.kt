/*
 * Drives the main screen under Robolectric: each test launches the launcher activity through
 * AppTest, acts on its views and then checks the music stream volume, the intents that
 * deliver(service) hands back for BoostService, the service's published gain and error state, and
 * the screen's text and visibility. setUp resets the service before every test, and tearDown
 * clears the app locale list so a language choice can't leak into later tests. Most tests grant
 * POST_NOTIFICATIONS first, because without it a positive gain is held until the permission
 * request is answered. The dialog, popup, toast and log checks read Robolectric's shadow records.
 */
package pl.norlatra.headbooster

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.audiofx.LoudnessEnhancer
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.core.view.isVisible
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import pl.norlatra.applib.locale.Languages
import pl.norlatra.headbooster.AppTest.deliver
import pl.norlatra.headbooster.AppTest.effect
import pl.norlatra.headbooster.AppTest.views
import pl.norlatra.headbooster.boost.BoostLevel
import pl.norlatra.headbooster.service.BoostService

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * A getter, so each read asks AudioManager again and sees volume changes made since the last
     * read.
     */
    private val music get() = AppTest.app.getSystemService(AudioManager::class.java)!!.getStreamVolume(AudioManager.STREAM_MUSIC)

    @Before
    fun setUp() = AppTest.resetService()

    @After
    fun tearDown() = AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())

    private fun grantNotifications() = shadowOf(AppTest.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    @Test
    fun startsOnTheMainScreenWithAdSlotAndUpdateCheck() {
        val controller = AppTest.launchMain()
        val views = controller.get().views()
        // The AdMob stand-in's failed load and Play's failed update check come in on the looper.
        controller.pause().resume()
        AppTest.idle()
        // The knob starts at 0 with no gain. After the failed ad load the ad container stays
        // hidden while the coffee button shows.
        assertEquals(0, views.knob.value)
        assertEquals(controller.get().getString(R.string.gain_inactive), views.gainText.text)
        assertTrue(views.coffeeButton.isVisible)
        assertFalse(views.adContainer.isVisible)
        assertTrue(ShadowLog.getLogsForTag("AppUpdater").any { it.msg.startsWith("update check failed") })
        assertFalse(controller.get().isFinishing)
    }

    @Test
    fun presetsSetVolumeAndGainAndAreRestored() {
        grantNotifications()
        val activity = AppTest.launchMain().get()
        val views = activity.views()
        val service = AppTest.service()
        val enhancer = { service.effect<LoudnessEnhancer>("enhancer")!! }

        // The tests take 15 as the music stream's top step, as the slider's valueTo confirms
        // below. Off therefore sets the volume to VOLUME_FLOOR of 15, rounded.
        views.presetOff.performClick()
        assertEquals((BoostLevel.VOLUME_FLOOR * 15).roundToInt(), music)
        // Off sends the service no intent at all.
        assertTrue(deliver(service).isEmpty())

        // 150 sets the volume to the full 15 steps plus 1500 mB of gain, shown as 15 dB in
        // gain_active, and it raises the warning card.
        views.preset150.performClick()
        deliver(service)
        assertEquals(15, music)
        assertEquals(1500, BoostService.gainMb.value)
        assertEquals(1500f, enhancer().targetGain, 0f)
        assertEquals(activity.getString(R.string.gain_active, 15), views.gainText.text)
        assertTrue(views.warningCard.isVisible)

        // 100 keeps the full volume but sends a zero gain, so the enhancer's target drops to 0 and
        // the warning card hides.
        views.preset100.performClick()
        deliver(service)
        assertEquals(0, BoostService.gainMb.value)
        assertEquals(0f, enhancer().targetGain, 0f)
        assertFalse(views.warningCard.isVisible)

        views.presetMax.performClick()
        deliver(service)
        assertEquals(3000f, enhancer().targetGain, 0f)
        // A second launch shows the knob at MAX_PERCENT, so the last level is restored on start.
        assertEquals(BoostLevel.MAX_PERCENT, AppTest.launchMain().get().views().knob.value)
    }

    @Test
    fun knobDragSendsGainAndStaysInRange() {
        grantNotifications()
        val knob = AppTest.launchMain().get().views().knob
        val service = AppTest.service()
        // The drag starts one pixel below the centre and ends 100 px out at -45°. Screen y grows
        // downward, so that point is up and to the right, and the knob reads 133.
        val (cx, cy) = knob.width / 2f to knob.height / 2f
        val upRight = Math.toRadians(-45.0)
        AppTest.drag(knob, cx to cy + 1f, cx + 100 * cos(upRight).toFloat() to cy + 100 * sin(upRight).toFloat())
        assertEquals(133, knob.value)
        // The last intent carries gainMbFor(133), which is 33 × 30 = 990 mB by the rule RulesTest
        // checks.
        assertEquals(BoostLevel.gainMbFor(133), deliver(service).last().getIntExtra(BoostService.EXTRA_GAIN_MB, -1))
        assertEquals(BoostLevel.gainMbFor(133), BoostService.gainMb.value)
        assertTrue(AppTest.launchMain().get().views().warningCard.isVisible)
        // The gap below the dial goes to the nearer end; far outside the view stays in range.
        AppTest.drag(knob, cx + 100 to cy + 1000)
        assertEquals(BoostLevel.MAX_PERCENT, knob.value)
        AppTest.drag(knob, cx - 100 to cy + 1000)
        assertEquals(0, knob.value)
        // A drag from far outside one corner to far outside the opposite one must still leave the
        // value inside 0..MAX_PERCENT.
        AppTest.drag(knob, -1e6f to -1e6f, 1e6f to 1e6f)
        assertTrue(knob.value in 0..BoostLevel.MAX_PERCENT)
    }

    @Test
    fun hearingWarningShowsOnlyTheFirstTime() {
        grantNotifications()
        val views = AppTest.launchMain().get().views()
        views.preset100.performClick()
        assertNull(ShadowDialog.getLatestDialog())
        views.preset150.performClick()
        val warning = ShadowDialog.getLatestDialog()
        assertTrue(warning.isShowing)
        warning.dismiss()
        views.presetMax.performClick()
        assertSame(warning, ShadowDialog.getLatestDialog())
        assertFalse(warning.isShowing)
    }

    @Test
    fun positiveGainWaitsForTheNotificationPermission() {
        val activity = AppTest.launchMain().get()
        val views = activity.views()
        val service = AppTest.service()
        // Without the permission, the 150 preset sends nothing and asks for POST_NOTIFICATIONS
        // instead. Even a denial then releases the held 1500 mB intent.
        views.preset150.performClick()
        assertTrue(deliver(service).isEmpty())
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(1500, deliver(service).single().getIntExtra(BoostService.EXTRA_GAIN_MB, -1))
        // A zero gain goes straight to the running service.
        views.presetOff.performClick()
        assertEquals(0, deliver(service).single().getIntExtra(BoostService.EXTRA_GAIN_MB, -1))
        assertEquals(0, BoostService.gainMb.value)
    }

    @Test
    fun volumeSliderSetsAndFollowsTheStreamVolume() {
        val activity = AppTest.launchMain().get()
        val slider = activity.views().volumeSlider
        // Dragging the slider to its middle sets a positive volume equal to the slider value
        // rounded. A volume set elsewhere, followed by a VOLUME_CHANGED_ACTION broadcast aimed at
        // the app's package, moves the slider to 4.
        assertEquals(15f, slider.valueTo, 0f)
        AppTest.drag(slider, slider.width / 2f to slider.height / 2f)
        assertTrue(music > 0)
        assertEquals(slider.value.roundToInt(), music)

        activity.getSystemService(AudioManager::class.java)!!.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0)
        activity.sendBroadcast(Intent("android.media.VOLUME_CHANGED_ACTION").setPackage(activity.packageName))
        AppTest.idle()
        assertEquals(4f, slider.value, 0f)
    }

    @Test
    @Config(shadows = [FailingEnhancer::class])
    fun failingEnhancerShowsUnsupported() {
        grantNotifications()
        val activity = AppTest.launchMain().get()
        activity.views().preset150.performClick()
        deliver(AppTest.service())
        AppTest.idle()
        assertTrue(BoostService.error.value)
        assertEquals(activity.getString(R.string.boost_unsupported), activity.views().gainText.text)
    }

    @Test
    fun serviceStoppingPullsTheKnobBack() {
        grantNotifications()
        val views = AppTest.launchMain().get().views()
        val service = AppTest.service()
        views.presetMax.performClick()
        deliver(service)
        // An ACTION_STOP command with start id 9 stops the boost. The knob falls back to 100,
        // which is full volume without gain, and the text returns to gain_inactive.
        service.withIntent(Intent().setAction(BoostService.ACTION_STOP)).startCommand(0, 9)
        AppTest.idle()
        assertEquals(100, views.knob.value)
        assertEquals(AppTest.app.getString(R.string.gain_inactive), views.gainText.text)
    }

    @Test
    @Config(shadows = [NoEqualizer::class])
    fun deviceWithoutEqualizerShowsAToast() {
        AppTest.launchMain().get().views().eqButton.performClick()
        assertEquals(AppTest.app.getString(R.string.eq_unsupported), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun languageMenuSwitchesTheAppToPolish() {
        val controller = AppTest.launchMain()
        controller.get().views().languageButton.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The menu lists English then Polski, so item 1 picks Polish for both AppCompatDelegate
        // and Languages.current().
        assertEquals(listOf("English", "Polski"), (0 until menu.menu.size()).map { menu.menu.getItem(it).title.toString() })
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(1))
        assertEquals("pl", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals("pl", Languages.current().tag)
        // Android applies the choice to the resources and recreates the screen; Robolectric doesn't.
        RuntimeEnvironment.setQualifiers("+pl")
        controller.recreate()
        // After the recreate, the gain text comes from the Polish resources.
        assertEquals("Bez dodatkowego wzmocnienia", controller.get().views().gainText.text)
    }
}
