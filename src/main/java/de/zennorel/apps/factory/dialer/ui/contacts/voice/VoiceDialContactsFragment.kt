/*
 * Shows the contacts matched by a voice query in a list and dials or texts them. Matches arrive
 * through swap, which shows them through the adapter and hides the empty-result frame. If the auto
 * dial preference is set, swap also calls the first match straight away. Row taps call the tapped
 * contact, and taps on the SMS icon text it. The adapter is only created in onViewCreated, so swap
 * must not run before the view exists.
 */
package de.zennorel.apps.factory.dialer.ui.contacts.voice

import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import de.zennorel.apps.factory.dialer.base.BaseFilterableFragment
import de.zennorel.apps.factory.dialer.extensions.callToPhone
import de.zennorel.apps.factory.dialer.extensions.sendSmsToPhone
import de.zennorel.apps.factory.dialer.ui.contacts.list.ContactViewItem
import de.zennorel.apps.factory.dialer.ui.contacts.list.ContactsAdapter
import de.zennorel.apps.factory.dialer.ui.contacts.list.CustomRecyclerViewItemTouchListener
import de.zennorel.apps.factory.voice.dialer.R

class VoiceDialContactsFragment : BaseFilterableFragment() {


    /**
     * Backs the adapter built in onViewCreated; whether it is empty at that moment decides if the
     * empty-result frame starts visible.
     */
    private val contacts = ArrayList<ContactViewItem>()
    /**
     * Calling swap before onViewCreated assigns this throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ContactsAdapter


    override fun swap(matched: List<ContactViewItem>) {

        // An empty match list changes nothing, so the previous results and the frame's visibility
        // stay as they were.
        if (matched.isNotEmpty()) {
            adapter.swap(matched)
            requireView().findViewById<FrameLayout>(R.id.emptyResult).visibility = View.GONE

            // With auto dial enabled, the first match is called right away
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getString(R.string.key_auto_dial),
                            false)) {
                // Auto dial was checked above, so only the first match is dialled, at once.
                activity?.let { it.callToPhone(matched[0].phone, true) }
            }
        }
    }


    /**
     * Both overrides are left empty here.
     */
    override fun filter(s: String?) {
    }

    override fun reset() {
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<FrameLayout>(R.id.emptyResult).visibility = if (contacts.isEmpty()) View.VISIBLE else View.GONE
        adapter = ContactsAdapter(contacts)
        requireView().findViewById<RecyclerView>(R.id.recyclerMatchedContacts).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerMatchedContacts).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerMatchedContacts).addItemDecoration(DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL))
        // The SMS icon id is passed to the listener so that taps on it go to onSmsClick rather
        // than being treated as a row click.
        requireView().findViewById<RecyclerView>(R.id.recyclerMatchedContacts).addOnItemTouchListener(CustomRecyclerViewItemTouchListener(
                requireView().findViewById<RecyclerView>(R.id.recyclerMatchedContacts), intArrayOf(R.id.iconSms), object : CustomRecyclerViewItemTouchListener.MyCustomClickListener {
            override fun onSmsClick(view: View, position: Int) {
                val contact = adapter.getContact(position)
                activity?.let { it.sendSmsToPhone(contact.phone) }
            }

            override fun onClick(view: View, position: Int) {
                if (this@VoiceDialContactsFragment.activity != null) {
                    val item = adapter.getContact(position)
                    // This uses the same preference key as swap, but here its value is passed as
                    // the second argument. Swap always passes true.
                    val autoDial = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getString(R.string.key_auto_dial),
                            false)
                    activity?.let { it.callToPhone(item.phone, autoDial) }
                }
            }

            // Long presses are ignored.
            override fun onLongClick(view: View, position: Int) {
            }

        }))
    }


    /**
     * attachToRoot is false because the fragment's container adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_voice_dial, container, false)


}
