package pl.norlatra.applib.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import pl.norlatra.applib.databinding.ViewCompatibilityCardBinding

/**
 * In-app banner listing features that are unsupported on this device.
 *
 * Empty list → card hidden. Pass a `dismissKey` to let the user close the banner; once closed
 * it stays hidden for that key.
 */
object CompatibilityCard {
    private const val PREFS = "applib_compat"

    fun show(container: ViewGroup, unsupported: List<String>, dismissKey: String? = null) {
        // Cleared first so repeated calls never stack a second card inside the same container.
        container.removeAllViews()
        if (unsupported.isEmpty()) { container.visibility = View.GONE; return }
        // A dismissal is stored per key, so a new key shows the banner again even after an earlier
        // one was closed.
        if (dismissKey != null && container.context.isDismissed(dismissKey)) {
            container.visibility = View.GONE
            return
        }
        val b = ViewCompatibilityCardBinding.inflate(LayoutInflater.from(container.context), container, true)
        b.compatItems.text = unsupported.joinToString(" • ")
        if (dismissKey != null) {
            b.compatClose.visibility = View.VISIBLE
            b.compatClose.setOnClickListener {
                // apply() writes in the background; the card is hidden right away without waiting
                // for the write.
                container.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().putBoolean(dismissKey, true).apply()
                container.removeAllViews()
                container.visibility = View.GONE
            }
        }
        container.visibility = View.VISIBLE
    }

    /** Build the human-readable list. */
    fun format(unsupported: List<String>): String = unsupported.joinToString(" • ")

    /**
     * Keys never written read as false, so a banner starts out not dismissed.
     */
    private fun Context.isDismissed(key: String): Boolean =
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false)
}
