// Stand-in for the synthetic view properties of layout fragment_all_contacts, which the
// kotlin-android-extensions compiler plugin would generate; that plugin can't run here.
package kotlinx.android.synthetic.main.fragment_all_contacts

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import de.zennorel.apps.factory.voice.dialer.R

val Fragment.recyclerAll: RecyclerView get() = view!!.findViewById(R.id.recyclerAll)
