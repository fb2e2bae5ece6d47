/*
 * Runs the app's start once and prints what the first screen shows. The contacts come from a CSV
 * file under the project base directory. It fills the provider, launches through Host and waits
 * for the favourites to load. It then walks the visible view tree, printing every non-empty
 * TextView, and finally prints the contact and favourite counts.
 */
package de.zennorel.apps.factory.dialer

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import de.zennorel.apps.factory.dialer.repository.ContactsRepository
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The app's start under Robolectric, its host here (mvn -B test -Dtest=Launcher): the contacts of
 * stubs/contacts/contacts.csv in the contacts stand-in, the permissions granted, MenuActivity launched.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        Host.contactsProvider()
        // The first line is a header and is dropped. Each remaining line must split into at least
        // four fields: name, number, "1" for starred, and a photo URI, where an empty URI means
        // none.
        File(System.getProperty("basedir"), "stubs/contacts/contacts.csv").readLines().drop(1).map { it.split(",") }.forEach {
            Host.addContact(it[0], it[1], it[2] == "1", it[3].ifEmpty { null })
        }
        val menu = Host.launch().get()
        // launch waits only for the all-contacts list, so the favourites need a wait of their own.
        Host.waitFor { !ContactsRepository.isAllFavouriteListEmpty() }

        println("Screen ${menu.javaClass.simpleName}:")
        printTexts(menu.window.decorView)
        println("Contacts loaded: ${ContactsRepository.getAllContacts().size}, " +
            "favourites: ${ContactsRepository.getFavouriteContacts().size}")
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is not visible, so a hidden view's whole
        // subtree is skipped.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
