package pl.norlatra.applib.ads

import android.view.View
import android.view.ViewGroup

/** Shows no ads and hides the container. Keeps call sites unconditional. */
class NoOpAdsManager : AdsManager {
    override fun attach(container: ViewGroup) {
        // Hidden instead of left empty, so the slot takes no layout space.
        container.visibility = View.GONE
    }
    override fun destroy() = Unit
}
