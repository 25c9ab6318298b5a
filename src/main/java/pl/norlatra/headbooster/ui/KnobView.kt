/*
 * Draws the boost dial and turns touches into a percent. Each down or move event is mapped by
 * percentAt from the finger's angle round the centre to a value; a changed value is redrawn and
 * sent to the listener with fromUser true. setValue clamps a value set from code and reports it
 * with fromUser false. onDraw paints the track arc, the ticks, a value arc in the colour colorFor
 * picks, and the percent as text, all sized from the view's shorter side. WaveBackgroundView uses
 * the same colorFor, so both views change colour at the same thresholds.
 */
package pl.norlatra.headbooster.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import pl.norlatra.headbooster.R
import pl.norlatra.headbooster.boost.BoostLevel

/**
 * The boost dial: a 270° arc from 0 to [BoostLevel.MAX_PERCENT], turned by dragging round it.
 * The gap at the bottom snaps to the nearer end, so the value never leaves its range.
 */
class KnobView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    var value = 0
        private set
    private var listener: ((value: Int, fromUser: Boolean) -> Unit)? = null

    /**
     * 14 dp in pixels; onDraw takes it off the radius so the round-capped stroke stays inside the
     * view.
     */
    private val stroke = resources.displayMetrics.density * 14
    private val arcBounds = RectF()
    private val trackPaint = strokePaint(R.color.knob_track, stroke)
    private val valuePaint = strokePaint(R.color.boost_safe, stroke)
    private val tickPaint = strokePaint(R.color.knob_tick, stroke / 5)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, pl.norlatra.applib.R.color.text_primary)
        textAlign = Paint.Align.CENTER
    }

    fun setOnValueChanged(listener: (value: Int, fromUser: Boolean) -> Unit) {
        this.listener = listener
    }

    /**
     * Unlike a touch, this notifies the listener even when the value is unchanged.
     */
    fun setValue(percent: Int) {
        value = percent.coerceIn(0, BoostLevel.MAX_PERCENT)
        invalidate()
        listener?.invoke(value, false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Keeps a scrolling parent from taking over the gesture while the finger circles
                // the dial.
                parent?.requestDisallowInterceptTouchEvent(true)
                val percent = percentAt(event.x, event.y)
                // Only a changed percent redraws and reaches the listener, so moves within one
                // step send nothing.
                if (percent != value) {
                    value = percent
                    invalidate()
                    listener?.invoke(value, true)
                }
            }
            MotionEvent.ACTION_UP -> performClick()
        }
        // True for every event, the ignored ones included, so the view keeps getting the rest of
        // the gesture.
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    private fun percentAt(x: Float, y: Float): Int {
        // Screen y grows downward, so the angle from atan2 runs clockwise from the right, in
        // −180..180 degrees.
        val degrees = Math.toDegrees(atan2((y - height / 2f).toDouble(), (x - width / 2f).toDouble()))
        // Degrees clockwise from the arc's start; the bottom gap goes to the nearer end.
        var along = (degrees - START_ANGLE + 720) % 360
        // The gap spans 270..360 along the arc and its midpoint is 315. A touch straight below the
        // centre gives 90°, so along is (90 − 135 + 720) % 360 = 315; that is not above 315, so it
        // snaps to 270, the top of the range.
        if (along > SWEEP) along = if (along > SWEEP + (360 - SWEEP) / 2) 0.0 else SWEEP.toDouble()
        // A touch straight above the centre gives −90°, so along is 135, half of 270, which is
        // half of MAX_PERCENT.
        return (along / SWEEP * BoostLevel.MAX_PERCENT).roundToInt()
    }

    override fun onDraw(canvas: Canvas) {
        // Leaves one stroke width between the arc and the view's edge.
        val radius = min(width, height) / 2f - stroke
        val cx = width / 2f
        val cy = height / 2f
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius)
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP, false, trackPaint)
        for (tick in 0..TICKS) {
            // SWEEP is a Float, so each of the 21 ticks sits 13.5° on from the last, without
            // integer truncation.
            val angle = Math.toRadians((START_ANGLE + SWEEP * tick / TICKS).toDouble())
            // Ticks run from 1.5 to 1 stroke width inside the arc's radius, so they sit just
            // inside the track.
            val inner = radius - stroke * 1.5f
            val outer = radius - stroke
            canvas.drawLine(
                cx + inner * cos(angle).toFloat(), cy + inner * sin(angle).toFloat(),
                cx + outer * cos(angle).toFloat(), cy + outer * sin(angle).toFloat(), tickPaint
            )
        }
        valuePaint.color = ContextCompat.getColor(context, colorFor(value))
        // SWEEP * value is a Float, so the value arc grows smoothly with each percent.
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP * value / BoostLevel.MAX_PERCENT, false, valuePaint)
        textPaint.textSize = radius / 3
        // drawText takes the baseline, so lowering it by a third of the text size roughly centres
        // the digits.
        canvas.drawText("$value%", cx, cy + textPaint.textSize / 3, textPaint)
    }

    private fun strokePaint(colorRes: Int, width: Float) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = width
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, colorRes)
    }

    companion object {
        private const val START_ANGLE = 135f
        private const val SWEEP = 270f
        private const val TICKS = 20

        /** The colour of a boost level: safe up to 100 %, warning up to WARN_PERCENT, then danger. */
        fun colorFor(percent: Int): Int = when {
            // The safe limit is a fixed 100 %, whatever MAX_PERCENT is.
            percent <= 100 -> R.color.boost_safe
            percent <= BoostLevel.WARN_PERCENT -> R.color.boost_warn
            else -> R.color.boost_danger
        }
    }
}
