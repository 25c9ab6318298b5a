package pl.norlatra.headbooster.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pl.norlatra.headbooster.MainActivity
import pl.norlatra.headbooster.R

/**
 * A foreground service that owns the global audio effects:
 *  - a [LoudnessEnhancer] on the global output mix adds makeup gain; and
 *  - an [Equalizer] on the same mix applies the user's graphic-EQ curve.
 *
 * Effects attach to the global mix ([GLOBAL_AUDIO_SESSION]). Creating or driving an effect can
 * throw on some devices; the failure is surfaced per effect via [error] / [eqError] instead of
 * crashing.
 */
class BoostService : Service() {

    private var enhancer: LoudnessEnhancer? = null
    private var equalizer: Equalizer? = null
    private val handler = Handler(Looper.getMainLooper())

    // Releases effects that are no longer in use once music has stopped playing, and stops the
    // service when nothing is left engaged.
    private val teardown = object : Runnable {
        override fun run() {
            // Effects sit on the global mix, so releasing them mid-playback would change what is
            // heard.
            if (getSystemService(AudioManager::class.java).isMusicActive) {
                // Something is audible: re-arm and check again later; never tear down under it.
                handler.postDelayed(this, TEARDOWN_DELAY_MS)
                return
            }
            // Only effects that are no longer engaged are dropped; an engaged one keeps the
            // service alive.
            if (mutableGainMb.value == 0) releaseEnhancer()
            if (!mutableEqActive.value) releaseEqualizer()
            // Both the state and the handles are checked; a failed release path still nulls the
            // handle, so this converges.
            if (mutableGainMb.value == 0 && !mutableEqActive.value && enhancer == null && equalizer == null) {
                stopEverything()
            }
        }
    }

    /** Arms the delayed teardown when an effect is still held but no longer in use. */
    private fun scheduleTeardownIfIdle() {
        // Removing first keeps one pending teardown at a time and restarts its delay on every
        // command.
        handler.removeCallbacks(teardown)
        // True when an effect is still held but has been set to passthrough or disabled, the case
        // teardown exists for.
        val effectEngaged = (enhancer != null && mutableGainMb.value == 0) ||
            (equalizer != null && !mutableEqActive.value)
        if (effectEngaged) handler.postDelayed(teardown, TEARDOWN_DELAY_MS)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Always enter the foreground state first (startForegroundService demands it promptly).
        startForeground(NOTIFICATION_ID, buildNotification())
        when (intent?.action) {
            ACTION_SET_GAIN -> applyGain(intent.getIntExtra(EXTRA_GAIN_MB, 0))
            ACTION_SET_EQ -> applyEq(
                intent.getBooleanExtra(EXTRA_EQ_ENABLED, false),
                intent.getIntArrayExtra(EXTRA_EQ_LEVELS_MB)
            )
            ACTION_STOP -> {
                // State is cleared before stopping so observers see everything off, not a leftover
                // gain.
                mutableGainMb.value = 0
                mutableEqActive.value = false
                stopEverything()
                return START_NOT_STICKY
            }
        }
        // Nothing requested and nothing held: there is no reason to stay in the foreground.
        if (mutableGainMb.value == 0 && !mutableEqActive.value && enhancer == null && equalizer == null) {
            stopEverything()
        } else {
            // Reposting with the same ID refreshes the text for the new gain or EQ state.
            getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, buildNotification())
            scheduleTeardownIfIdle()
        }
        return START_NOT_STICKY
    }

    private fun applyGain(mb: Int) {
        if (mb <= 0) {
            // Setting zero instead of releasing keeps the effect for a quick re-raise; the
            // teardown releases it later.
            try { enhancer?.setTargetGain(0) } catch (e: RuntimeException) {
                Log.w(TAG, "passthrough failed", e); releaseEnhancer()
            }
            mutableGainMb.value = 0
            return
        }
        try {
            // One enhancer is reused across gain changes; a new one is made only when none is
            // held.
            val e = enhancer ?: LoudnessEnhancer(GLOBAL_AUDIO_SESSION).also { enhancer = it }
            e.setTargetGain(mb)
            e.enabled = true
            mutableGainMb.value = mb
        } catch (ex: RuntimeException) {
            Log.w(TAG, "LoudnessEnhancer unavailable", ex)
            // The error flag is never cleared here, so it stays set for the life of the process.
            mutableError.value = true
            releaseEnhancer()
            mutableGainMb.value = 0
        }
    }

    private fun applyEq(enabled: Boolean, levelsMb: IntArray?) {
        if (!enabled) {
            // "Off": only disable the EQ here; the idle teardown releases it later.
            try { equalizer?.enabled = false } catch (e: RuntimeException) {
                Log.w(TAG, "equalizer disable failed", e); releaseEqualizer()
            }
            mutableEqActive.value = false
            return
        }
        try {
            // Priority 0 is passed to the Equalizer constructor.
            val eq = equalizer ?: Equalizer(0, GLOBAL_AUDIO_SESSION).also { equalizer = it }
            if (levelsMb != null) {
                // Only the bands both the device and the caller know are set, so a shorter or
                // longer array never indexes past either.
                val bands = minOf(eq.numberOfBands.toInt(), levelsMb.size)
                // Band levels are shorts; values outside the short range wrap when converted.
                for (i in 0 until bands) eq.setBandLevel(i.toShort(), levelsMb[i].toShort())
            }
            eq.enabled = true
            mutableEqActive.value = true
        } catch (e: RuntimeException) {
            Log.w(TAG, "Equalizer unavailable", e)
            mutableEqError.value = true
            releaseEqualizer()
            mutableEqActive.value = false
        }
    }

    private fun stopEverything() {
        handler.removeCallbacks(teardown)
        releaseEnhancer()
        releaseEqualizer()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun releaseEnhancer() {
        // Disable before release so the mix returns to passthrough even if release throws; the
        // handle is dropped either way.
        try { enhancer?.enabled = false; enhancer?.release() } catch (e: RuntimeException) {
            Log.w(TAG, "enhancer release failed", e)
        }
        enhancer = null
    }

    private fun releaseEqualizer() {
        try { equalizer?.enabled = false; equalizer?.release() } catch (e: RuntimeException) {
            Log.w(TAG, "equalizer release failed", e)
        }
        equalizer = null
    }

    override fun onDestroy() {
        handler.removeCallbacks(teardown)
        releaseEnhancer()
        releaseEqualizer()
        // Guarded so collectors aren't woken when the value is already off.
        if (mutableGainMb.value != 0) mutableGainMb.value = 0
        if (mutableEqActive.value) mutableEqActive.value = false
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun buildNotification(): Notification {
        val nm = getSystemService(NotificationManager::class.java)
        // Channel creation is skipped once it exists, so this is cheap to call on every command.
        if (nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        val openApp = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Request code 1 keeps this PendingIntent distinct from the activity one.
        val stop = PendingIntent.getService(
            this, 1, Intent(this, BoostService::class.java).setAction(ACTION_STOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val gain = mutableGainMb.value
        val parts = ArrayList<String>()
        // Gain is shown in whole dB, e.g. 650 mB displays as 6.
        if (gain > 0) parts.add(getString(R.string.notification_text, gain / 100))
        if (mutableEqActive.value) parts.add(getString(R.string.notification_text_eq))
        val text = if (parts.isEmpty()) getString(R.string.notification_title) else parts.joinToString(" · ")
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_boost)
            .setContentTitle(getString(R.string.notification_title))
            .setContentText(text)
            .setContentIntent(openApp)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(0, getString(R.string.notification_stop), stop)
            .build()
    }

    companion object {
        const val ACTION_SET_GAIN = "pl.norlatra.headbooster.SET_GAIN"
        const val ACTION_SET_EQ = "pl.norlatra.headbooster.SET_EQ"
        const val ACTION_STOP = "pl.norlatra.headbooster.STOP"
        const val EXTRA_GAIN_MB = "gain_mb"
        const val EXTRA_EQ_ENABLED = "eq_enabled"
        const val EXTRA_EQ_LEVELS_MB = "eq_levels_mb"

        private const val CHANNEL_ID = "boost"
        private const val NOTIFICATION_ID = 1
        private const val TAG = "BoostService"

        /** Session 0: the global output mix. */
        private const val GLOBAL_AUDIO_SESSION = 0

        /** Delay before idle effects are released; re-armed while music is still playing. */
        private const val TEARDOWN_DELAY_MS = 45_000L

        /**
         * Kept in the companion so the UI can observe state without binding; it outlives a single
         * service instance.
         */
        private val mutableGainMb = MutableStateFlow(0)
        private val mutableEqActive = MutableStateFlow(false)
        private val mutableError = MutableStateFlow(false)
        private val mutableEqError = MutableStateFlow(false)

        val gainMb: StateFlow<Int> = mutableGainMb
        val eqActive: StateFlow<Boolean> = mutableEqActive
        val error: StateFlow<Boolean> = mutableError
        val eqError: StateFlow<Boolean> = mutableEqError

        /** True while anything (gain or EQ) currently holds the foreground service open. */
        private val isRunning: Boolean get() = gainMb.value > 0 || eqActive.value

        /**
         * Raising the gain starts the service in the foreground; a zero gain is only delivered
         * to an already running service.
         */
        fun setGain(context: Context, mb: Int) {
            val intent = Intent(context, BoostService::class.java)
                .setAction(ACTION_SET_GAIN)
                .putExtra(EXTRA_GAIN_MB, mb)
            deliver(context, intent, mb > 0)
        }

        /** See [setGain]: enabling starts the service; disabling only reaches a running one. */
        fun setEq(context: Context, enabled: Boolean, levelsMb: IntArray) {
            val intent = Intent(context, BoostService::class.java)
                .setAction(ACTION_SET_EQ)
                .putExtra(EXTRA_EQ_ENABLED, enabled)
                .putExtra(EXTRA_EQ_LEVELS_MB, levelsMb)
            deliver(context, intent, enabled)
        }

        private fun deliver(context: Context, intent: Intent, wakes: Boolean) {
            // Only waking commands use startForegroundService; a zero or off command never starts
            // a stopped service just to stop it again.
            if (wakes) context.startForegroundService(intent)
            else if (isRunning) context.startService(intent)
        }
    }
}
