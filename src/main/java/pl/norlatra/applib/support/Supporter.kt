package pl.norlatra.applib.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences

/** The "buy me a coffee" support screen and whether the user has already donated. */
object Supporter {
    const val DONATE_URL = "https://apps-vendor.example/donate"
    private const val PREFS = "applib_support"
    internal const val KEY_DONATED = "donated"

    /**
     * Defaults to false when nothing is saved, so a fresh install counts as not donated.
     */
    fun hasDonated(context: Context): Boolean = prefs(context).getBoolean(KEY_DONATED, false)

    /**
     * Only opens the support screen; the donate link itself is opened from that screen's button.
     */
    fun openDonate(activity: Activity) {
        activity.startActivity(Intent(activity, SupportActivity::class.java))
    }

    /** The library's own preferences: the donation flag and the cross-promo cache. */
    internal fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
