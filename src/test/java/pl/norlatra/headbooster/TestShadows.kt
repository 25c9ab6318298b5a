/*
 * Robolectric shadows that shape the device's audio effects for tests that select them with
 * @Config(shadows). DeviceEqualizer answers the Equalizer's parameter reads from FREQS_HZ and
 * PRESETS and checks band writes. Selecting a preset first writes each of that preset's band
 * levels, then stores the preset itself. NoEqualizer and FailingEnhancer make the effect
 * constructors throw, so the app's unsupported-device paths run.
 */
package pl.norlatra.headbooster

import android.media.audiofx.AudioEffect
import android.media.audiofx.Equalizer
import android.media.audiofx.LoudnessEnhancer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Optional
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEqualizer

/** A device's equalizer: five bands of ±15 dB, which rejects a level outside them, and two presets. */
@Implements(Equalizer::class)
class DeviceEqualizer : ShadowEqualizer() {

    /**
     * The key is read at offset 0 in native byte order. A parameter of 8 or more bytes carries the
     * band or preset index at offset 4, and a shorter one means index 0. The answer is written
     * into a 64-byte buffer and flipped, so its limit is the written length. Center frequencies
     * are given in millihertz, and a preset name ends with a 0 byte. Any other key falls through
     * to ShadowEqualizer.
     */
    override fun getDefaultParameter(param: ByteBuffer): Optional<ByteBuffer> {
        val key = param.order(ByteOrder.nativeOrder()).getInt(0)
        val index = if (param.limit() >= 8) param.getInt(4) else 0
        val out = ByteBuffer.allocate(64).order(ByteOrder.nativeOrder())
        when (key) {
            Equalizer.PARAM_NUM_BANDS -> out.putShort(FREQS_HZ.size.toShort())
            Equalizer.PARAM_LEVEL_RANGE -> out.putShort(-1500).putShort(1500)
            Equalizer.PARAM_CENTER_FREQ -> out.putInt(FREQS_HZ[index] * 1000)
            Equalizer.PARAM_BAND_LEVEL -> out.putShort(0)
            Equalizer.PARAM_GET_NUM_OF_PRESETS -> out.putShort(PRESETS.size.toShort())
            Equalizer.PARAM_GET_PRESET_NAME -> out.put(PRESETS.keys.elementAt(index).toByteArray()).put(0)
            else -> return super.getDefaultParameter(param)
        }
        return Optional.of(out.flip())
    }

    @Implementation
    override fun native_setParameter(psize: Int, param: ByteArray, vsize: Int, value: ByteArray): Int {
        val key = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0)
        // A band level outside ±1500 returns ERROR_BAD_VALUE before anything is stored.
        if (key == Equalizer.PARAM_BAND_LEVEL && ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0) !in -1500..1500) {
            return AudioEffect.ERROR_BAD_VALUE
        }
        // Choosing a preset writes each of its band levels through the parent, with an 8-byte key
        // of PARAM_BAND_LEVEL and the band. Preset 1, Rock, therefore sets band 0 to 500 before
        // the preset value is stored.
        if (key == Equalizer.PARAM_CURRENT_PRESET) {
            val preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0).toInt()
            PRESETS.values.elementAt(preset).forEachIndexed { band, level ->
                val bandKey = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putInt(Equalizer.PARAM_BAND_LEVEL).putInt(band)
                val bytes = ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(level.toShort())
                super.native_setParameter(8, bandKey.array(), 2, bytes.array())
            }
        }
        return super.native_setParameter(psize, param, vsize, value)
    }

    companion object {
        val FREQS_HZ = listOf(60, 230, 910, 3600, 14000)
        /**
         * A linked map keeps insertion order, so elementAt(i) gives a stable preset index: 0 is
         * Normal and 1 is Rock.
         */
        val PRESETS = linkedMapOf("Normal" to listOf(0, 0, 0, 0, 0), "Rock" to listOf(500, 300, -100, 300, 500))
    }
}

/** A device whose audio framework has no equalizer. */
@Implements(Equalizer::class)
class NoEqualizer {
    /**
     * Throwing from the constructor makes creating any Equalizer fail.
     */
    @Implementation
    protected fun __constructor__(priority: Int, audioSession: Int): Unit = throw UnsupportedOperationException("no EQ")
}

/** A device whose LoudnessEnhancer can't be created. */
@Implements(LoudnessEnhancer::class)
class FailingEnhancer {
    /**
     * Throwing from the constructor makes creating any LoudnessEnhancer fail.
     */
    @Implementation
    protected fun __constructor__(audioSession: Int): Unit = throw UnsupportedOperationException("no enhancer")
}
