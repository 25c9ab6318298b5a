/*
 * Builds the support screen from the host app's own icon and label and shows a donate button that
 * records the donation before it opens the donate page. A coroutine then fills the cross-promotion
 * card, which shows only if CrossPromoClient returns a feed and picks an app. The picked slug is
 * saved so the next pick can avoid it, and the card's texts come out in the language
 * Languages.current reports. The donation flag, the feed cache and the last promoted slug all live
 * in the one preferences file from Supporter.prefs.
 */
package pl.norlatra.applib.support

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pl.norlatra.applib.crosspromo.CrossPromoClient
import pl.norlatra.applib.databinding.ActivitySupportBinding
import pl.norlatra.applib.locale.Languages

/** The support screen: the app, a donate button and a card promoting one of the other apps. */
class SupportActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySupportBinding
    /**
     * Lazy, so the preferences are looked up on first use, after the activity has its context, and
     * not while it is being constructed.
     */
    private val prefs by lazy { Supporter.prefs(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySupportBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.supportIcon.setImageDrawable(applicationInfo.loadIcon(packageManager))
        binding.supportAppName.text = applicationInfo.loadLabel(packageManager)
        binding.supportAlready.isVisible = Supporter.hasDonated(this)
        binding.supportDonate.setOnClickListener {
            // The click alone sets the flag that hasDonated reads; the label is shown at once,
            // without waiting for the screen to be rebuilt.
            prefs.edit { putBoolean(Supporter.KEY_DONATED, true) }
            binding.supportAlready.isVisible = true
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Supporter.DONATE_URL)))
        }
        showCrossPromo()
    }

    private fun showCrossPromo() {
        lifecycleScope.launch {
            // If either step gives null, the coroutine ends and the divider, title and card are
            // left as they are.
            val feed = CrossPromoClient.fetch(prefs) ?: return@launch
            val app = CrossPromoClient.pick(feed.apps, packageName, prefs.getString(KEY_LAST_PROMO, null))
                ?: return@launch
            // Saved before the views are filled, so the next visit passes this slug to pick as the
            // last one promoted.
            prefs.edit { putString(KEY_LAST_PROMO, app.slug) }
            val tag = Languages.current().tag
            binding.crossPromoName.text = app.nameFor(tag)
            binding.crossPromoTagline.text = app.taglineFor(tag)
            binding.crossPromoCard.setOnClickListener {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(app.link)))
            }
            binding.crossPromoDivider.isVisible = true
            binding.crossPromoTitle.isVisible = true
            binding.crossPromoCard.isVisible = true
            // Loaded after the card is already visible; a null result keeps whatever image the
            // layout gives.
            CrossPromoClient.loadIcon(app.iconUrl)?.let { binding.crossPromoIcon.setImageBitmap(it) }
        }
    }

    private companion object {
        const val KEY_LAST_PROMO = "cross_promo_last_slug"
    }
}
