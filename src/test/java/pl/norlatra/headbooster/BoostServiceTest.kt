/*
 * Robolectric tests of BoostService through its static commands. setGain and setEq start the
 * service with intents, and deliver hands each one to a single controller as Android would. Every
 * test first resets the state the service keeps in its companion, which would otherwise carry over
 * between tests. The tests cover the notification text and its stop action, releasing idle effects
 * after a delay, and that zero or off commands start nothing.
 */
package pl.norlatra.headbooster

import android.app.Notification
import android.app.NotificationManager
import android.media.AudioManager
import android.media.audiofx.LoudnessEnhancer
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pl.norlatra.headbooster.AppTest.deliver
import pl.norlatra.headbooster.AppTest.effect
import pl.norlatra.headbooster.service.BoostService

@RunWith(RobolectricTestRunner::class)
class BoostServiceTest {

    private val app get() = AppTest.app
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications

    @Before
    fun setUp() = AppTest.resetService()

    @Test
    fun notificationFollowsGainAndEqAndItsStopActionClearsBoth() {
        val service = AppTest.service()
        // The notification is expected to show 12 for a gain of 1250, the whole hundreds.
        BoostService.setGain(app, 1250)
        deliver(service)
        val text = { notifications.single().extras.getCharSequence(Notification.EXTRA_TEXT).toString() }
        assertEquals(app.getString(R.string.notification_text, 12), text())
        BoostService.setEq(app, true, intArrayOf(0, 0, 0, 0, 0))
        deliver(service)
        assertEquals(app.getString(R.string.notification_text, 12) + " · " + app.getString(R.string.notification_text_eq), text())

        // The pending intent of the notification's first action; its saved intent is replayed as a
        // start command.
        val stop = shadowOf(notifications.single().actions[0].actionIntent).savedIntent
        // startId 3 follows the two commands already delivered.
        service.withIntent(stop).startCommand(0, 3)
        assertEquals(0, BoostService.gainMb.value)
        assertFalse(BoostService.eqActive.value)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun idleEffectsAreReleasedAfterTheDelayButNotWhileMusicPlays() {
        val service = AppTest.service()
        BoostService.setGain(app, 1000)
        deliver(service)
        // A gain of 0 still leaves the enhancer held until the idle delay passes.
        BoostService.setGain(app, 0)
        deliver(service)
        assertNotNull(service.effect<LoudnessEnhancer>("enhancer"))

        val audio = shadowOf(app.getSystemService(AudioManager::class.java)!!)
        audio.setIsMusicActive(true)
        // Moves the main looper 50 s ahead to run delayed tasks; while music plays the effects are
        // kept.
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS)
        assertNotNull(service.effect<LoudnessEnhancer>("enhancer"))
        assertFalse(shadowOf(service.get()).isStoppedBySelf)

        audio.setIsMusicActive(false)
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS)
        // After 50 more seconds with no music, the enhancer field is cleared and the service has
        // stopped itself.
        assertNull(service.effect<LoudnessEnhancer>("enhancer"))
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
    }

    @Test
    fun zeroOrOffCommandsDoNotStartAStoppedService() {
        BoostService.setGain(app, 0)
        BoostService.setEq(app, false, IntArray(5))
        // Neither command queues a service start.
        assertNull(shadowOf(app).nextStartedService)
    }
}
