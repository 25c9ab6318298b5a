/*
 * Paints WAVES filled sine bands across the bottom and redraws whenever boostLevel is set. onDraw
 * clamps the level and turns it into 0..1, which raises every crest, and takes its colour from
 * KnobView.colorFor, so the colour changes where the dial's does.
 */
package pl.norlatra.headbooster.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.PI
import kotlin.math.sin
import pl.norlatra.headbooster.boost.BoostLevel

/** Waves along the bottom of the main screen, higher and hotter in colour as the boost rises. */
class WaveBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /** Boost percent, 0..[BoostLevel.MAX_PERCENT]. */
    var boostLevel = 0
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        // At level 0 the first wave's crest is 8 % of the height and at full boost it is 30 %;
        // each later wave is scaled by (WAVES − wave)/WAVES, so 3/3, 2/3 and 1/3 of that.
        val level = boostLevel.coerceIn(0, BoostLevel.MAX_PERCENT) / BoostLevel.MAX_PERCENT.toFloat()
        paint.color = ContextCompat.getColor(context, KnobView.colorFor(boostLevel))
        for (wave in 0 until WAVES) {
            val crest = height * (0.08f + 0.22f * level) * (WAVES - wave) / WAVES
            val amplitude = crest / 4
            path.rewind()
            path.moveTo(0f, height.toFloat())
            for (x in 0..width step 8) {
                // Wave w spans w + 1 full periods across the width, shifted by w radians, so the
                // bands do not line up.
                val phase = 2 * PI * x / width * (wave + 1) + wave
                path.lineTo(x.toFloat(), height - crest + amplitude * sin(phase).toFloat())
            }
            path.lineTo(width.toFloat(), height.toFloat())
            path.close()
            // Alpha comes out as 40, 70 and 100, so each smaller wave drawn on top is more opaque.
            paint.alpha = 40 + 30 * wave
            canvas.drawPath(path, paint)
        }
    }

    private companion object {
        const val WAVES = 3
    }
}
