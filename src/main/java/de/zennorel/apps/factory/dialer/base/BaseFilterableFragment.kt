/*
 * Contract MainActivity drives: filter by search text, reset the list, or swap in matches.
 */
package de.zennorel.apps.factory.dialer.base

import de.zennorel.apps.factory.dialer.ui.contacts.list.ContactViewItem

abstract class BaseFilterableFragment: BaseFragment() {

    abstract fun filter(s: String?)
    abstract fun reset()
    abstract fun swap(matched: List<ContactViewItem>)
}
