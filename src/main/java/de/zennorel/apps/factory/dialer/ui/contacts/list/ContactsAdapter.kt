/*
 * Holds a private copy of the contact items and binds each item to a row with its name, number and
 * avatar. The constructor and swap both copy the given items into list, so the caller can change
 * its own list without affecting the rows until swap is called again. getContact reads the same
 * list, so positions from click callbacks match the rows on screen. The avatar is loaded from
 * imgUri with Picasso, or, when imgUri is empty, it is a round letter drawn in the item's colour.
 */
package de.zennorel.apps.factory.dialer.ui.contacts.list

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amulyakhare.textdrawable.TextDrawable
import com.squareup.picasso.Picasso
import de.zennorel.apps.factory.dialer.extensions.px
import de.zennorel.apps.factory.voice.dialer.R
import de.hdodenhof.circleimageview.CircleImageView

class ContactsAdapter(contacts: List<ContactViewItem>) : RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>() {

    private val list = ArrayList<ContactViewItem>()

    init {
        list.addAll(contacts)
    }

    /**
     * A position outside 0 until list.size throws IndexOutOfBoundsException.
     */
    fun getContact(position: Int) = list[position]

    fun swap(newList: List<ContactViewItem>) {
        list.clear()
        list.addAll(newList)
        // The whole data set is marked as changed, so every visible row is bound again.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false)
        return ContactViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bind(list[position])
    }


    class ContactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(contactViewItem: ContactViewItem) {
            itemView.findViewById<TextView>(R.id.contactName).text = contactViewItem.name
            itemView.findViewById<TextView>(R.id.phoneNumber).text = contactViewItem.phone
            if (contactViewItem.imgUri.isNotEmpty()) {
                Picasso.get().load(contactViewItem.imgUri).into(itemView.findViewById<CircleImageView>(R.id.avatar))
            } else {
                // No picture: show the first letter of the name on a round coloured background
                val firstLetter = contactViewItem.name[0]

                // A new drawable is built on each bind, 48 wide and 48 high after the px
                // conversion, and filled with the item's colour.
                val drawable = TextDrawable.builder()
                        .beginConfig()

                        .width(48.px)
                        .bold()
                        .height(48.px)
                        .endConfig()
                        .buildRound(firstLetter.toString(), contactViewItem.color)
                // This replaces whatever image a recycled row showed for its earlier contact.
                itemView.findViewById<CircleImageView>(R.id.avatar).setImageDrawable(drawable)
            }
        }

    }
}
