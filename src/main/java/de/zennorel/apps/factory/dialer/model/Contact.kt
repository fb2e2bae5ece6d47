/*
 * Holds one contact's id, name, phone number and URI as mutable fields.
 */
package de.zennorel.apps.factory.dialer.model

data class Contact(var id: Int, var name: String, var phone: String, var uri: String)
