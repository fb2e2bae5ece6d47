package de.zennorel.apps.factory.dialer

import de.zennorel.apps.factory.dialer.repository.ContactsRepository
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {

    @Before
    fun contacts() {
        Host.contactsProvider()
        Host.addContact("Zoe Zimmer", "0301", starred = true)
        Host.addContact("Anna Adler", "0302")
        Host.addContact("Max Meier", "0303", starred = true)
        Host.addContact("No Number", null)
        Host.addContact(null, "0304")
    }

    @Test
    fun startLoadsContactsAndFavouritesSortedByName() {
        Host.launch()
        Host.waitFor { !ContactsRepository.isAllFavouriteListEmpty() }

        assertEquals(listOf("Anna Adler", "Max Meier", "Zoe Zimmer"), ContactsRepository.getAllContacts().map { it.name })
        assertEquals(listOf("Max Meier", "Zoe Zimmer"), ContactsRepository.getFavouriteContacts().map { it.name })
    }
}
