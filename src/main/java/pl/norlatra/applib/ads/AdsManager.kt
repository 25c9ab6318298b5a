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
     * Implementations here release nothing, so calling it is always harmless.
     */
    fun destroy()
}
