package pl.norlatra.applib.locale

import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

/** A button that opens a menu of [Languages] and switches the app to the one chosen. */
object LanguageMenu {

    fun attach(button: View) {
        button.setOnClickListener {
            val menu = PopupMenu(button.context, button)
            // Item ids are the enum ordinals, so the click handler can index `Languages.entries`
            // by `itemId`; adding or reordering entries keeps the menu and the lookup in step.
            Languages.entries.forEach { menu.menu.add(0, it.ordinal, it.ordinal, it.nativeName) }
            menu.setOnMenuItemClickListener { item ->
                val language = Languages.entries[item.itemId]
                // AppCompat stores the choice and recreates the activities in that language.
                AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language.tag))
                true
            }
            menu.show()
        }
    }
}
