/*
 * Drives a headphone boost screen. A knob and preset buttons turn a percent into a media-stream
 * volume plus a digital gain sent to BoostService, and a slider mirrors the system media volume.
 * An equalizer sheet and a dialog-mode toggle push band levels to the same service. The boost
 * percent, the hearing-warning flag, the dialog-mode flag and the EQ saved before dialog mode all
 * live in the "headbooster" SharedPreferences, so the knob can be restored in onCreate. The volume
 * receiver is registered only between onStart and onStop, and service flows are collected only
 * while the activity is started.
 */
package pl.norlatra.headbooster

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import pl.norlatra.applib.ads.Ads
import pl.norlatra.applib.ads.AdsConfig
import pl.norlatra.applib.ads.AdsManager
import pl.norlatra.applib.locale.LanguageMenu
import pl.norlatra.applib.support.Supporter
import pl.norlatra.applib.update.AppUpdater
import pl.norlatra.headbooster.boost.BoostLevel
import pl.norlatra.headbooster.databinding.ActivityMainBinding
import pl.norlatra.headbooster.eq.DialogMode
import pl.norlatra.headbooster.eq.EqMeta
import pl.norlatra.headbooster.eq.EqSettings
import pl.norlatra.headbooster.eq.EqSheet
import pl.norlatra.headbooster.service.BoostService

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Lazy so that getSharedPreferences runs on first use, after the activity's base context
     * exists, rather than at construction.
     */
    private val prefs by lazy { getSharedPreferences("headbooster", MODE_PRIVATE) }
    private val eqSettings by lazy { EqSettings(prefs) }
    /**
     * Filled by withEqMeta after the first successful probe; a null probe result is not stored, so
     * the next call probes again.
     */
    private var eqMeta: EqMeta? = null
    private lateinit var audioManager: AudioManager
    /**
     * Replaced in onCreate by the stream maximum, coerced to at least 1, so it is never zero as a
     * multiplier or slider bound.
     */
    private var maxVolume = 1

    /** Guard so programmatic slider updates don't echo back into setStreamVolume. */
    private var suppressSliderCallback = false

    /** Gain requested by the user that is waiting for POST_NOTIFICATIONS (Android 13+). */
    private var pendingGainMb = -1

    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            // -1 means nothing is waiting. The callback ignores the grant result, so any pending
            // gain is sent and then cleared either way.
            if (pendingGainMb >= 0) {
                BoostService.setGain(this, pendingGainMb)
                pendingGainMb = -1
            }
        }

    /**
     * Each volume-change broadcast re-reads the stream volume, so the slider follows changes made
     * outside this screen.
     */
    private val volumeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            syncVolumeSlider()
        }
    }

    /**
     * Built with the activity, attached to the ad container in onCreate and destroyed in
     * onDestroy.
     */
    private val adsManager: AdsManager = Ads.create(
        AdsConfig("", "ca-app-pub-3940256099942544/6300978111")
    )

    private val appUpdater by lazy { AppUpdater(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        // Coerced to at least 1 so applyBoost's multiplication and the slider's valueTo get a
        // usable range even if the stream reports 0.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)

        setUpKnob()
        setUpPresets()
        setUpVolumeSlider()
        setUpLanguageSwitcher()
        setUpEqualizer()
        binding.coffeeButton.isVisible = !Supporter.hasDonated(this)
        binding.coffeeButton.setOnClickListener { Supporter.openDonate(this) }

        // Register the development device as an ads test device
        MobileAds.setRequestConfiguration(
            RequestConfiguration.Builder()
                .setTestDeviceIds(listOf("B3EEABB8EE11C2BE770B684D95219ECB"))
                .build()
        )

        adsManager.attach(binding.adContainer)
        appUpdater.check()
        observeService()
        // Reflect the restored knob position in the UI.
        binding.knob.setValue(prefs.getInt(KEY_BOOST, 0))
        // The restored percent only refreshes the wave, warning card and gain text; applyBoost is
        // not called, so launching sends no volume or gain.
        updateBoostUi(binding.knob.value)

        // Push the saved EQ profile, clamped to the device's range, to the service if it isn't
        // active yet.
        if (eqSettings.enabled && !BoostService.eqActive.value) {
            // Silent, so a device without EQ support shows no toast at startup.
            withEqMeta(silent = true) { meta ->
                val levels = eqSettings.levels(meta.bandCount)
                    .map { it.coerceIn(meta.minLevelMb, meta.maxLevelMb) }.toIntArray()
                BoostService.setEq(this, true, levels)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Not exported, so only broadcasts the system delivers to this app reach the receiver;
        // onStop unregisters it to keep the pairing balanced.
        ContextCompat.registerReceiver(
            this,
            volumeReceiver,
            IntentFilter(VOLUME_CHANGED_ACTION),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        // The volume may have changed while the activity was stopped, when no broadcasts were
        // received.
        syncVolumeSlider()
    }

    override fun onStop() {
        unregisterReceiver(volumeReceiver)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        appUpdater.resume()
    }

    override fun onDestroy() {
        adsManager.destroy()
        super.onDestroy()
    }

    private fun setUpKnob() {
        // Only drags made by the user apply the boost; programmatic setValue calls update the UI
        // only, so restoring or pulling back the knob never re-sends volume or gain.
        binding.knob.setOnValueChanged { value, fromUser ->
            if (fromUser) applyBoost(value)
            updateBoostUi(value)
        }
    }

    private fun setUpPresets() {
        binding.presetOff.setOnClickListener { setBoost(0) }
        binding.preset100.setOnClickListener { setBoost(100) }
        binding.preset150.setOnClickListener { setBoost(150) }
        binding.presetMax.setOnClickListener { setBoost(BoostLevel.MAX_PERCENT) }
    }

    /**
     * Presets move the knob programmatically, which the knob listener does not apply, so the boost
     * is applied here explicitly.
     */
    private fun setBoost(percent: Int) {
        binding.knob.setValue(percent)
        applyBoost(percent)
        updateBoostUi(percent)
    }

    /** Splits the boost: 0..100% is the media stream volume, >100% adds digital gain. */
    private fun applyBoost(percent: Int) {
        prefs.edit { putInt(KEY_BOOST, percent) }

        // For example, if volumeFractionFor returns 0.5 and maxVolume is 15, then 7.5 rounds to
        // stream index 8.
        val level = (BoostLevel.volumeFractionFor(percent) * maxVolume).roundToInt()
        // The flag is true only for the duration of the setStreamVolume call.
        suppressSliderCallback = true
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0)
        suppressSliderCallback = false
        // Pulls the slider to the level just set so it matches the knob.
        syncVolumeSlider()

        val gainMb = BoostLevel.gainMbFor(percent)
        // Positive gain needs a notification permission on Android 13+, so it is parked in
        // pendingGainMb and sent from the permission callback. A gain of 0 is always sent at once.
        if (gainMb > 0 && needsNotificationPermission()) {
            pendingGainMb = gainMb
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            BoostService.setGain(this, gainMb)
        }

        // Runs after volume and gain are applied, so the dialog appears over an already boosted
        // stream.
        maybeWarnAboutHearing(percent)
    }

    private fun updateBoostUi(percent: Int) {
        binding.waveBackground.boostLevel = percent
        binding.warningCard.isVisible = percent > BoostLevel.WARN_PERCENT
        // Above 100% the text shows the dB gain for that percent; at or below 100% it shows the
        // inactive message.
        binding.gainText.text = if (percent > 100) {
            getString(R.string.gain_active, BoostLevel.gainDbFor(percent))
        } else {
            getString(R.string.gain_inactive)
        }
    }

    /** Shows the one-time ear-protection dialog the first time boost passes 120%. */
    private fun maybeWarnAboutHearing(percent: Int) {
        // The flag is written before the dialog is shown, so the dialog appears once even if it is
        // dismissed without pressing OK.
        if (percent <= BoostLevel.WARN_PERCENT || prefs.getBoolean(KEY_WARNED, false)) return
        prefs.edit { putBoolean(KEY_WARNED, true) }
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.warning_title)
            .setMessage(R.string.warning_message)
            .setPositiveButton(R.string.warning_ok, null)
            .show()
    }

    /**
     * Always false below API 33, where POST_NOTIFICATIONS is not a runtime permission.
     */
    private fun needsNotificationPermission(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED

    // region media volume slider

    private fun setUpVolumeSlider() {
        // Step 1 keeps slider values on whole stream indices, so roundToInt matches an index the
        // system accepts.
        binding.volumeSlider.valueTo = maxVolume.toFloat()
        binding.volumeSlider.stepSize = 1f
        binding.volumeSlider.addOnChangeListener { _, value, fromUser ->
            if (fromUser && !suppressSliderCallback) {
                // Sets only the stream volume; the knob and the stored boost percent are not
                // changed.
                audioManager.setStreamVolume(
                    AudioManager.STREAM_MUSIC,
                    value.roundToInt(),
                    0
                )
            }
        }
    }

    private fun syncVolumeSlider() {
        val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Compares rounded values so an unchanged volume does not rewrite the slider.
        if (binding.volumeSlider.value.roundToInt() != current) {
            binding.volumeSlider.value = current.toFloat()
        }
    }

    // endregion

    // region equalizer

    private fun setUpEqualizer() {
        binding.eqButton.setOnClickListener {
            withEqMeta {
                // Any change in the sheet arrives as an enabled flag and the full band-level
                // array, which is forwarded to the service.
                EqSheet(this, it, eqSettings) { enabled, levels ->
                    // Any change made in the EQ sheet ends dialog mode.
                    if (prefs.getBoolean(KEY_DIALOG, false)) {
                        prefs.edit { putBoolean(KEY_DIALOG, false) }
                        updateDialogUi()
                    }
                    BoostService.setEq(this, enabled, levels)
                }.show()
            }
        }
        binding.dialogButton.setOnClickListener { toggleDialogMode() }
        updateDialogUi()
    }

    /**
     * Toggles dialog mode: saves the current EQ and applies the dialog curve,
     * or restores the saved EQ when dialog mode is already on.
     */
    private fun toggleDialogMode() {
        // Wrapped in withEqMeta, so on a device without EQ support the toggle only shows a toast
        // and the dialog flag stays as it was.
        withEqMeta { meta ->
            if (!prefs.getBoolean(KEY_DIALOG, false)) {
                // Save the current EQ, then apply the dialog curve.
                prefs.edit {
                    // The current EQ is saved before the dialog curve overwrites eqSettings.
                    // Levels are stored comma-joined, e.g. [300, -200, 0] becomes "300,-200,0".
                    putBoolean(KEY_DIALOG_PREV_ENABLED, eqSettings.enabled)
                    putString(
                        KEY_DIALOG_PREV_LEVELS,
                        eqSettings.levels(meta.bandCount).joinToString(",")
                    )
                    putBoolean(KEY_DIALOG, true)
                }
                val levels = DialogMode.levelsFor(meta)
                eqSettings.enabled = true
                eqSettings.presetIndex = -1
                eqSettings.saveLevels(levels)
                BoostService.setEq(this, true, levels)
            } else {
                // Defaults to false when no previous state was saved.
                val wasEnabled = prefs.getBoolean(KEY_DIALOG_PREV_ENABLED, false)
                // Entries that fail to parse are dropped, so "3,-2,x" yields [3, -2] and the array
                // can be shorter than bandCount; the rest are clamped to the device's range. With no
                // saved string, every band falls back to 0.
                val prev = prefs.getString(KEY_DIALOG_PREV_LEVELS, null)
                    ?.split(',')
                    ?.mapNotNull { it.toIntOrNull()?.coerceIn(meta.minLevelMb, meta.maxLevelMb) }
                    ?.toIntArray()
                    ?: IntArray(meta.bandCount)
                // The flag is cleared before settings change, so updateDialogUi below shows dialog
                // mode as off.
                prefs.edit { putBoolean(KEY_DIALOG, false) }
                eqSettings.enabled = wasEnabled
                eqSettings.saveLevels(prev)
                BoostService.setEq(this, wasEnabled, prev)
            }
            updateDialogUi()
        }
    }

    private fun updateDialogUi() {
        // The dialog flag in prefs is the only state read; both the text/icon tint and the stroke
        // use neon cyan when it is on.
        val active = prefs.getBoolean(KEY_DIALOG, false)
        val tint = ContextCompat.getColor(
            this,
            if (active) pl.norlatra.applib.R.color.neon_cyan else pl.norlatra.applib.R.color.text_secondary
        )
        binding.dialogButton.setTextColor(tint)
        binding.dialogButton.iconTint = ColorStateList.valueOf(tint)
        binding.dialogButton.strokeColor = ColorStateList.valueOf(
            ContextCompat.getColor(
                this,
                if (active) pl.norlatra.applib.R.color.neon_cyan else pl.norlatra.applib.R.color.surface_stroke
            )
        )
    }

    private fun withEqMeta(silent: Boolean = false, block: (EqMeta) -> Unit) {
        // The cached meta is used if present; otherwise a fresh probe is made and cached if it is
        // not null.
        val meta = eqMeta ?: EqMeta.probe()?.also { eqMeta = it }
        when {
            meta != null -> block(meta)
            // Without metadata the block is skipped; silent callers get no feedback at all.
            !silent -> Toast.makeText(this, R.string.eq_unsupported, Toast.LENGTH_LONG).show()
        }
    }

    // endregion

    // region language switcher

    private fun setUpLanguageSwitcher() {
        LanguageMenu.attach(binding.languageButton)
    }

    // endregion

    // region service state

    private fun observeService() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // If the service reports zero gain while the knob is above 100, the knob, UI
                    // and stored percent are set back to 100. For example, 150 becomes 100. The
                    // stream volume is not touched because applyBoost is not called.
                    BoostService.gainMb.collect { applied ->
                        // When the service reports no gain, pull the knob back
                        // to the volume-only range.
                        if (applied == 0 && binding.knob.value > 100) {
                            binding.knob.setValue(100)
                            updateBoostUi(100)
                            prefs.edit { putInt(KEY_BOOST, 100) }
                        }
                    }
                }
                launch {
                    // The error text replaces the gain text until the next updateBoostUi call
                    // rewrites it.
                    BoostService.error.collect { hasError ->
                        if (hasError) binding.gainText.text = getString(R.string.boost_unsupported)
                    }
                }
            }
        }
    }

    // endregion

    private companion object {
        const val KEY_BOOST = "boost_percent"
        const val KEY_WARNED = "hearing_warned"
        const val KEY_DIALOG = "dialog_mode"
        const val KEY_DIALOG_PREV_ENABLED = "dialog_prev_enabled"
        const val KEY_DIALOG_PREV_LEVELS = "dialog_prev_levels"
        /**
         * Action string that the filter registered in onStart matches for volume-change
         * broadcasts.
         */
        const val VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"
    }
}
