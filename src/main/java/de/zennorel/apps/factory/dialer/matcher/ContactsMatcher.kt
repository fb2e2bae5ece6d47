/*
 * Ranks contacts by Jaro-Winkler similarity between a recognized phrase and each contact name,
 * keeping only scores above 0.5. Contacts are grouped by score, the groups are sorted from highest
 * score down and flattened, and the result is cut to one or five entries depending on the
 * best-match preference.
 */
package de.zennorel.apps.factory.dialer.matcher

import android.content.Context
import android.preference.PreferenceManager

import de.zennorel.apps.factory.dialer.repository.ContactsRepository
import de.zennorel.apps.factory.dialer.ui.contacts.list.ContactViewItem
import de.zennorel.apps.factory.voice.dialer.R

import info.debatty.java.stringsimilarity.JaroWinkler

import java.util.SortedMap

class ContactsMatcher(private val context: Context) {

    private val jw = JaroWinkler()

    fun find(result: String): ArrayList<ContactViewItem> {
        val allContactViewItems = ContactsRepository.getAllContactsViewItems()
        val listOfMatchedContacts = arrayListOf<ContactViewItem>()
        // Keyed by similarity score; contacts with an equal score share their key's list
        val contactsMap: MutableMap<Double, MutableList<ContactViewItem>> = hashMapOf()
        // An empty phrase skips scoring, so an empty list is returned; contacts with empty names
        // are never scored.
        if (result.isNotEmpty()) {
            allContactViewItems.forEach {
                if (it.name.isNotEmpty()) {
                    val similarity: Double = jw.similarity(result, it.name)
                    // The bound is strict, so a score of exactly 0.5 is dropped. The raw strings
                    // are compared, so case differences lower the score.
                    if (similarity > 0.5) {
                        contactsMap.getOrPut(similarity) { mutableListOf() }.add(it)
                    }
                }
            }
        }
        val sortedContactsMap: SortedMap<Double, MutableList<ContactViewItem>> = contactsMap.toSortedMap(compareByDescending { it })
        sortedContactsMap.forEach {
            listOfMatchedContacts.addAll(it.value)
        }

        // The preference defaults to false, and take returns the whole list when it is shorter
        // than five.
        return when (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_best_match), false)) {
            true -> ArrayList(listOfMatchedContacts.take(1))
            false -> ArrayList(listOfMatchedContacts.take(5))
        }
    }
}
