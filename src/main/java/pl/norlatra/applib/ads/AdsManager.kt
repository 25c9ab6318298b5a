package pl.norlatra.applib.ads

import android.view.ViewGroup

/**
 * Lifecycle handle for a managed banner slot.
 */
interface AdsManager {
    /**
     * Renders the managed ad into [container].
     */
    fun attach(container: ViewGroup)

    /**
     * Releases what [attach] holds, such as the feed rotation and the banner; harmless when
     * nothing is held.
     */
    fun destroy()
}
