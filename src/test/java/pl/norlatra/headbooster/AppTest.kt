package pl.norlatra.headbooster

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import kotlinx.coroutines.flow.MutableStateFlow
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import pl.norlatra.headbooster.databinding.ActivityMainBinding
import pl.norlatra.headbooster.service.BoostService

/** Steps the tests share: the app's start, the service commands Android hands on, the looper. */
object AppTest {
    val app get() = RuntimeEnvironment.getApplication()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done], for work that comes back from other threads. */
    fun idleUntil(done: () -> Boolean) {
        // Up to 300 rounds with 10 ms sleeps, about 3 s. It gives up without failing, leaving the
        // caller's assert to report it.
        repeat(300) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun launchMain() = LaunchApp.launch() as ActivityController<MainActivity>

    fun MainActivity.views() = ActivityMainBinding.bind(findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))

    /** A running BoostService; [deliver] hands it what the app started, as Android does. */
    fun service(): ServiceController<BoostService> = Robolectric.buildService(BoostService::class.java).create()

    fun deliver(service: ServiceController<BoostService>): List<Intent> {
        val sent = ArrayList<Intent>()
        while (true) {
            // Robolectric queues started services instead of running them. This drains the queue,
            // including intents the service starts while handling one.
            val intent = shadowOf(app).nextStartedService ?: return sent
            sent += intent
            // startIds count 1, 2, 3… within this call.
            service.withIntent(intent).startCommand(0, sent.size)
        }
    }

    /** BoostService's private field [name], of the instance [owner] or, for null, of its companion. */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(name: String, owner: BoostService?): T =
        BoostService::class.java.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    /** The audio effect a running BoostService holds in its field [name] ("enhancer", "equalizer"). */
    fun <T> ServiceController<BoostService>.effect(name: String): T? = field(name, get())

    /** BoostService keeps its state in its companion, which outlives a test: stop and clear it. */
    fun resetService() {
        service().withIntent(Intent().setAction(BoostService.ACTION_STOP)).startCommand(0, 1)
        // The flows are private to the companion and reached by reflection, so renaming them
        // breaks these tests at run time, not at compile time.
        for (flag in listOf("mutableError", "mutableEqError")) field<MutableStateFlow<Boolean>>(flag, null).value = false
    }

    /** A finger put down at each point in turn, then lifted. */
    fun drag(view: View, vararg points: Pair<Float, Float>) {
        val time = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            // Each event comes 1 ms after the last, keeping the gesture in order for the view.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0))
        }
        val (x, y) = points.last()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + points.size, MotionEvent.ACTION_UP, x, y, 0))
        // Runs work the touch posted before the caller asserts.
        idle()
    }
}
