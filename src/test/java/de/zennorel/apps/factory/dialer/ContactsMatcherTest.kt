/*
 * Checks ContactsMatcher.find against eight fixed contacts with ids 0 to 7, each with the number
 * "030" followed by its id. The matcher getter builds a new matcher on every access, so no
 * instance is shared between calls.
 */
package de.zennorel.apps.factory.dialer

import de.zennorel.apps.factory.dialer.matcher.ContactsMatcher
import de.zennorel.apps.factory.dialer.model.Contact
import de.zennorel.apps.factory.dialer.repository.ContactsRepository
import de.zennorel.apps.factory.voice.dialer.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContactsMatcherTest {

    private val matcher get() = ContactsMatcher(Host.app)

    @Before
    fun contacts() {
        // Clears the repository lists, which outlive each test, before the fixed contacts are
        // added.
        Host.contactsProvider()
        ContactsRepository.addToAll(listOf("Xaver Xu", "Annika", "Anna", "Hanna", "Anne", "Annette", "Ann", "Jan")
            .mapIndexed { id, name -> Contact(id, name, "030$id", "") })
    }

    @Test
    fun findKeepsNamesOverHalfBestFirstAtMostFive() {
        val names = matcher.find("Anna").map { it.name }

        // Five names are expected, in the matcher's ranking order rather than insertion order.
        assertEquals(listOf("Anna", "Ann", "Annika", "Anne", "Annette"), names)
        assertEquals(listOf("Xaver Xu", "Jan"), matcher.find("Xaver").map { it.name })
        // An empty query and a digits-only query both find nothing.
        assertEquals(listOf<String>(), matcher.find("").map { it.name })
        assertEquals(listOf<String>(), matcher.find("0000").map { it.name })
        // A second "Jan" with id 9 and number 0309 is kept next to the one with 0307, in
        // repository order, and the two are not merged.
        ContactsRepository.addToAll(listOf(Contact(9, "Jan", "0309", "")))
        assertEquals(listOf("0307", "0309"), matcher.find("Jan").filter { it.name == "Jan" }.map { it.phone })
    }

    @Test
    fun findKeepsOnlyTheBestWithBestMatchOn() {
        // The setting is written before matcher is read, so the new matcher is built with it
        // already in place.
        Host.setting(R.string.key_best_match, true)
        assertEquals(listOf("Anna"), matcher.find("Anna").map { it.name })
    }
}
