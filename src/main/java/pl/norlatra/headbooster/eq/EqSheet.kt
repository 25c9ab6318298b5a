package pl.norlatra.headbooster.eq

import android.content.Context
import android.view.LayoutInflater
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import pl.norlatra.headbooster.databinding.RowEqBandBinding
import pl.norlatra.headbooster.databinding.SheetEqualizerBinding

/**
 * The bottom-sheet equalizer. Each change is persisted (only once a change is made, not
 * merely by opening the sheet) and reported via [onChanged] together with the switch state.
 */
class EqSheet(context: Context, private val meta: EqMeta, private val settings: EqSettings,
              private val onChanged: (Boolean, IntArray) -> Unit) : BottomSheetDialog(context) {

    private val binding = SheetEqualizerBinding.inflate(LayoutInflater.from(context))

    /** Working copy of the per-band levels in mB; the saved source of truth once edited. */
    private val levels = settings.levels(meta.bandCount)
    private val bandRows = ArrayList<RowEqBandBinding>()
    /**
     * Set while applyPreset moves the sliders, so their change listeners don't treat preset moves
     * as a user tweak and drop the preset.
     */
    private var suppress = false

    init {
        setContentView(binding.root)

        buildPresetChips()
        buildBandRows()

        binding.eqSwitch.isChecked = settings.enabled
        binding.eqSwitch.setOnCheckedChangeListener { _, on ->
            settings.enabled = on
            setRowsEnabled(on)
            push()
        }
        setRowsEnabled(settings.enabled)
    }

    private fun buildPresetChips() {
        meta.presetNames.forEachIndexed { index, name ->
            val chip = Chip(context, null, R.attr.chipStyle)
            chip.text = name
            chip.isCheckable = true
            chip.isChecked = index == settings.presetIndex
            chip.setOnClickListener { applyPreset(index) }
            binding.presetGroup.addView(chip)
        }
    }

    private fun buildBandRows() {
        meta.bandFreqsHz.indices.forEach { i ->
            val row = RowEqBandBinding.inflate(layoutInflater, binding.bandContainer, true)
            row.bandLabel.text = meta.formatBand(i)
            row.bandSlider.valueFrom = meta.minLevelMb / 100f
            row.bandSlider.valueTo = meta.maxLevelMb / 100f
            row.bandSlider.stepSize = 1f
            // Stored levels may lie outside the device range; the slider and the equalizer reject
            // out-of-range values, so clamp first. Example: 1500 mB with max 1200 becomes 1200.
            levels[i] = levels[i].coerceIn(meta.minLevelMb, meta.maxLevelMb)
            row.bandSlider.value = levels[i] / 100f
            row.bandValue.text = formatDb(levels[i])
            row.bandSlider.addOnChangeListener { _, value, fromUser ->
                levels[i] = (value * 100).toInt()
                row.bandValue.text = formatDb(levels[i])
                // A user tweak leaves any preset — the curve is "custom" now.
                if (fromUser && !suppress) {
                    settings.presetIndex = -1
                    binding.presetGroup.clearCheck()
                    push()
                }
            }
            bandRows.add(row)
        }
    }

    private fun applyPreset(index: Int) {
        settings.presetIndex = index
        suppress = true
        // Assumes the preset array has at least meta.bandCount entries, or copyInto throws.
        meta.presetLevelsMb[index].copyInto(levels)
        bandRows.forEachIndexed { i, row ->
            row.bandSlider.value = (levels[i] / 100f).coerceIn(row.bandSlider.valueFrom, row.bandSlider.valueTo)
        }
        suppress = false
        // Engaging the EQ happens by turning it on; the switch listener then pushes the change.
        if (!binding.eqSwitch.isChecked) binding.eqSwitch.isChecked = true else push()
    }

    private fun setRowsEnabled(enabled: Boolean) {
        bandRows.forEach { it.bandSlider.isEnabled = enabled }
        binding.presetGroup.isEnabled = enabled
    }

    /** Persist the current levels and report them with the switch state. */
    private fun push() {
        settings.saveLevels(levels)
        // A copy is handed out so later slider edits don't change what the receiver holds.
        onChanged(binding.eqSwitch.isChecked, levels.copyOf())
    }

    private fun formatDb(mb: Int): String {
        // Integer division truncates toward zero, so -150 mB shows "-1" and 50 mB shows "0".
        val db = mb / 100
        return if (db > 0) "+$db" else "$db"
    }
}
