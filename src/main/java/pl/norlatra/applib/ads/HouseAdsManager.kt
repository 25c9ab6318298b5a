/*
 * Renders a fixed house banner: attach inflates the layout into the container, fills in the
 * message and call-to-action text from constructor values, and makes a click open linkUrl through
 * an ACTION_VIEW intent. destroy has nothing to release.
 */
package pl.norlatra.applib.ads

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import pl.norlatra.applib.databinding.ViewHouseAdBinding

/**
 * Shows a static house ad whose click opens [linkUrl].
 */
class HouseAdsManager(
    private val message: String = "Webbin — check out our other apps",
    private val cta: String = "More",
    private val linkUrl: String = "https://apps-vendor.example"
) : AdsManager {

    override fun attach(container: ViewGroup) {
        // Passing true adds the inflated view to container, so each attach call adds another copy.
        val binding = ViewHouseAdBinding.inflate(LayoutInflater.from(container.context), container, true)
        binding.houseAdText.text = message
        binding.houseAdCta.text = cta
        binding.root.setOnClickListener {
            container.context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl))
            )
        }
        // Inflating doesn't change the container's visibility, so a hidden container is shown
        // here.
        container.visibility = View.VISIBLE
    }

    override fun destroy() = Unit
}
