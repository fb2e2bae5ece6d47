/*
 * An immutable row model: display name, phone number, picture URI and avatar colour.
 */
package de.zennorel.apps.factory.dialer.ui.contacts.list

data class ContactViewItem(val name: String, val phone: String, val imgUri: String, val color: Int)
