package pl.norlatra.applib.update

import android.app.Activity
import android.util.Log
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/**
 * In-app updates via Google Play Core.
 *
 * Minimal usage (e.g. in MainActivity.onCreate):
 * ```
 * updater = AppUpdater(this)
 * updater.check()
 * ```
 * and in onResume(): updater.resume()
 *
 * If the update flow cannot be started, the exception is logged and swallowed.
 */
class AppUpdater(private val activity: Activity) {

    private val manager: AppUpdateManager = AppUpdateManagerFactory.create(activity)

    /** If an important update is available, start the immediate update flow. */
    fun check() {
        manager.appUpdateInfo
            .addOnSuccessListener { info ->
                val updateAvailable =
                    info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                val immediateAllowed = info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
                // Only go immediate for high-priority or long-stale updates.
                val priority = info.updatePriority()
                // A null staleness counts as 0 days, so only the priority can make that update
                // important.
                val staleDays = info.clientVersionStalenessDays() ?: 0
                // Either condition is enough, e.g. priority 2 with 20 stale days still goes
                // immediate.
                val treatAsImportant = priority >= IMMEDIATE_PRIORITY || staleDays >= STALE_DAYS
                // Immediate must also be allowed by Play; otherwise nothing starts and no flexible
                // flow is tried.
                if (updateAvailable && immediateAllowed && treatAsImportant) {
                    startImmediate(info)
                }
            }
            .addOnFailureListener { e -> Log.w(TAG, "update check failed: ${e.message}") }
    }

    /** Call from onResume() to continue an immediate update that is already in progress. */
    fun resume() {
        // Failures here are not listened for, so a failed lookup simply leaves the update
        // untouched.
        manager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startImmediate(info)
            }
        }
    }

    private fun startImmediate(info: AppUpdateInfo) {
        try {
            // The result of this request code is not handled here; a caller's onActivityResult
            // receives it.
            manager.startUpdateFlowForResult(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), REQUEST_CODE)
        } catch (e: Exception) {
            Log.w(TAG, "could not start update flow: ${e.message}")
        }
    }

    private companion object {
        const val TAG = "AppUpdater"
        const val REQUEST_CODE = 4901
        const val IMMEDIATE_PRIORITY = 4
        const val STALE_DAYS = 14   // installed build at least this many days old counts as important
    }
}
