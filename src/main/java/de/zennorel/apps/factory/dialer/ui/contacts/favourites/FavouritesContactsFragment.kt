/*
 * Shows the favourite contacts in a vertical list with dividers, and turns a row tap into a call
 * or an SMS to that contact's number. The contacts are loaded once in onViewCreated and kept in
 * contacts, so that reset can bring the full list back, while swap shows any matched subset; both
 * go through the one adapter. onCreateView inflates the layout first, and onViewCreated must run
 * before reset or swap because adapter is lateinit. Each call tap reads the auto-dial setting from
 * the default shared preferences again.
 */
package de.zennorel.apps.factory.dialer.ui.contacts.favourites

import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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

class FavouritesContactsFragment : BaseFilterableFragment() {

    /**
     * The full list as loaded. The adapter copies it into its own list, so swapping in matches
     * never changes this one.
     */
    private var contacts: ArrayList<ContactViewItem> = arrayListOf()
    /**
     * Reading this before onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ContactsAdapter


    override fun filter(s: String?) {

    }

    override fun reset() {
        // This restores every favourite, because contacts still holds the complete set even after
        // matches were shown.
        adapter.swap(contacts)
    }

    override fun swap(matched: List<ContactViewItem>) {
        adapter.swap(matched)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contacts = ContactsRepository.getFavouritesContactsViewItems()
        adapter = ContactsAdapter(contacts)
        requireView().findViewById<RecyclerView>(R.id.recyclerFavourite).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerFavourite).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerFavourite).addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))
        // R.id.iconSms is handed to the listener separately, so a tap on that button is routed
        // to onSmsClick instead of onClick.
        requireView().findViewById<RecyclerView>(R.id.recyclerFavourite).addOnItemTouchListener(CustomRecyclerViewItemTouchListener(requireView().findViewById<RecyclerView>(R.id.recyclerFavourite), intArrayOf(R.id.iconSms), object : CustomRecyclerViewItemTouchListener.MyCustomClickListener {
            // The position indexes the adapter's current list, which may be a filtered subset, so
            // the lookup goes through the adapter and not through contacts.
            override fun onClick(view: View, position: Int) {
                // getString and context need the fragment to be attached to a host, so taps that
                // arrive while it is detached are ignored.
                if (activity != null) {
                    val contact = adapter.getContact(position)
                    val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context)
                    // A missing key reads as false. The value is passed on unchanged with the
                    // number.
                    val autoDial = defaultPrefs.getBoolean(getString(R.string.key_auto_dial), false)
                    activity?.callToPhone(contact.phone, autoDial)
                }

            }

            override fun onLongClick(view: View, position: Int) {
            }

            override fun onSmsClick(view: View, position: Int) {
                // This uses the same adapter lookup as onClick. When there is no activity, the ?.
                // call skips sending.
                val contact = adapter.getContact(position)
                activity?.sendSmsToPhone(contact.phone)
            }

        }))

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_favourite_contacts, container, false)
    }
}
