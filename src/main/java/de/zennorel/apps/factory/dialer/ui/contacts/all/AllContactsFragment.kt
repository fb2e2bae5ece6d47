/*
 * Lists every contact from ContactsRepository in a RecyclerView, narrows the list by name on
 * filter, and calls or texts a contact when its row or SMS icon is tapped. onViewCreated must run
 * first, because it loads the contacts and creates the lateinit adapter that filter, reset and
 * swap all use, so calling them earlier throws.
 */
package de.zennorel.apps.factory.dialer.ui.contacts.all

import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import de.zennorel.apps.factory.dialer.base.BaseFilterableFragment
import de.zennorel.apps.factory.dialer.extensions.callToPhone
import de.zennorel.apps.factory.dialer.extensions.sendSmsToPhone
import de.zennorel.apps.factory.dialer.repository.ContactsRepository
import de.zennorel.apps.factory.dialer.ui.contacts.list.ContactViewItem
import de.zennorel.apps.factory.dialer.ui.contacts.list.ContactsAdapter
import de.zennorel.apps.factory.dialer.ui.contacts.list.CustomRecyclerViewItemTouchListener
import de.zennorel.apps.factory.voice.dialer.R
import kotlinx.android.synthetic.main.fragment_all_contacts.*

class AllContactsFragment : BaseFilterableFragment() {
    private var contacts = ArrayList<ContactViewItem>()
    private lateinit var adapter: ContactsAdapter
    // Reused buffer for filter results, cleared and refilled on each non-empty query rather than
    // replaced.
    private var filtered = ArrayList<ContactViewItem>()

    override fun filter(s: String?) {
        // A null or empty query leaves the shown list as it is and does not restore the full list,
        // which is reset's job.
        if(!s.isNullOrEmpty()){
            filtered.clear()
            for (item in contacts) {
                // Case-insensitive substring match on the name, so the query "ann" matches both
                // "Joanna" and "ANNA".
                if (item.name.contains(s, true)) {
                    filtered.add(item)
                }
            }
            // Swapped once after the loop, so a query that matches nobody empties the list.
            adapter.swap(filtered)
        }
    }

    override fun reset() {
        adapter.swap(contacts)
    }

    override fun swap(matched: List<ContactViewItem>) {
        adapter.swap(matched)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loaded once per view creation, so a recreated view gets new random colours and any
        // contacts added to the repository since.
        contacts = ContactsRepository.getAllContactsViewItems()
        adapter = ContactsAdapter(contacts)

        recyclerAll.adapter = adapter
        recyclerAll.layoutManager = LinearLayoutManager(activity)
        recyclerAll.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        recyclerAll.addOnItemTouchListener(
            CustomRecyclerViewItemTouchListener(
                recyclerAll,
                intArrayOf(R.id.iconSms),
                object : CustomRecyclerViewItemTouchListener.MyCustomClickListener {
                    override fun onLongClick(view: View, position: Int) {
                    }

                    override fun onClick(view: View, position: Int) {
                        if (activity != null) {
                            val contact = adapter.getContact(position)
                            // The auto-dial setting is read on every tap and defaults to false
                            // when it was never saved.
                            val autoDial = PreferenceManager.getDefaultSharedPreferences(context)
                                .getBoolean(getString(R.string.key_auto_dial), false)

                            activity?.callToPhone(contact.phone, autoDial)
                        }
                    }

                    // Unlike onClick there is no up-front activity check, and the safe call skips
                    // sending when the fragment has no activity.
                    override fun onSmsClick(view: View, position: Int) {
                        val contact = adapter.getContact(position)
                        activity?.sendSmsToPhone(contact.phone)
                    }

                }
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_all_contacts, container, false)
    }
}
