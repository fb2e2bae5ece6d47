/*
 * Keeps two in-memory contact lists, all and favourites, in a singleton object, so every caller in
 * the process shares them. Callers fill the lists through the add methods and read them back
 * either as copies of the Contact lists or as freshly built view items for the list screens.
 */
package de.zennorel.apps.factory.dialer.repository

import com.amulyakhare.textdrawable.util.ColorGenerator
import de.zennorel.apps.factory.dialer.model.Contact
import de.zennorel.apps.factory.dialer.ui.contacts.list.ContactViewItem

object ContactsRepository{
    private val allContactList = ArrayList<Contact>()
    private val favouriteContactList = ArrayList<Contact>()

    /**
     * Appends without checking for duplicates, so passing the same contacts twice lists each of
     * them twice.
     */
    fun addToAll(contacts: List<Contact>){
        allContactList.addAll(contacts)
    }

    fun addToFavourites(contacts: List<Contact>){
        favouriteContactList.addAll(contacts)
    }

    /**
     * Builds new view items on every call, each with a random material colour, so a contact's
     * colour can differ between calls.
     */
    fun getAllContactsViewItems(): ArrayList<ContactViewItem> {
        val contacts = ArrayList<ContactViewItem>()
        allContactList.forEach {
            contacts.add(ContactViewItem(
                it.name,
                it.phone,
                it.uri,
                ColorGenerator.MATERIAL.randomColor
            ))
        }

        return contacts
    }

    fun getFavouritesContactsViewItems(): ArrayList<ContactViewItem> {
        val contacts = ArrayList<ContactViewItem>()
        favouriteContactList.forEach {
            contacts.add(ContactViewItem(
                it.name,
                it.phone,
                it.uri,
                ColorGenerator.MATERIAL.randomColor
            ))
        }

        return contacts
    }

    /**
     * Returns a shallow copy, so callers can't change the stored list, but the Contact objects
     * inside are shared.
     */
    fun getAllContacts(): List<Contact>{
        return ArrayList(allContactList)
    }

    fun getFavouriteContacts(): List<Contact>{
        return ArrayList(favouriteContactList)
    }

    fun isAllContactListEmpty(): Boolean{
        return allContactList.isEmpty()
    }

    fun isAllFavouriteListEmpty(): Boolean{
        return favouriteContactList.isEmpty()
    }
}
