/*
 * Hosts three contact-list fragments behind a bottom navigation bar and sends search text and
 * voice input to whichever one is showing. Navigation choices go through
 * mOnNavigationItemSelectedListener into loadFragment, which records the shown fragment in
 * current. Text changes in the search view and speech results matched by ContactsMatcher are both
 * forwarded to current. The floating button is shown only on the voice tab; it starts speech
 * recognition, whose result comes back in onActivityResult.
 */
package de.zennorel.apps.factory.dialer

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import de.zennorel.apps.factory.dialer.base.BaseActivity
import de.zennorel.apps.factory.dialer.base.BaseFilterableFragment
import de.zennorel.apps.factory.dialer.extensions.rateActivity
import de.zennorel.apps.factory.dialer.extensions.settingsActivity
import de.zennorel.apps.factory.dialer.extensions.speechIntent
import de.zennorel.apps.factory.dialer.extensions.testRecognitionActivity
import de.zennorel.apps.factory.dialer.matcher.ContactsMatcher
import de.zennorel.apps.factory.dialer.ui.contacts.all.AllContactsFragment
import de.zennorel.apps.factory.dialer.ui.contacts.favourites.FavouritesContactsFragment
import de.zennorel.apps.factory.dialer.ui.contacts.voice.VoiceDialContactsFragment
import de.zennorel.apps.factory.voice.dialer.R
import kotlinx.android.synthetic.main.activity_main.*

const val REQ_CODE_SPEECH_INPUT = 10

class MainActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Fragment that search and speech results act on; null until the first navigation selection,
     * so calls on it are skipped until then.
     */
    private var current: BaseFilterableFragment? = null
    /**
     * Null if the options menu is null or has no search item.
     */
    private var searchMenuItem: MenuItem? = null
    /**
     * Created in onCreate before any speech result can arrive in onActivityResult.
     */
    private lateinit var contactsMatcher: ContactsMatcher

    override fun onNavigationItemSelected(menu: MenuItem): Boolean {
        return when (menu.itemId) {
            R.id.navigation_all_contacts -> {
                true
            }
            R.id.navigation_favourite_contacts -> {
                true

            }
            R.id.navigation_voice_call -> {
                true
            }
            else -> {
                true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        title = getString(R.string.empty)

        contactsMatcher = ContactsMatcher(this)
        // The listener must be registered before selectedItemId is set, because setting the id
        // fires it: that loads VoiceDialContactsFragment and shows the fab as the starting screen.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
        navigation.selectedItemId = R.id.navigation_voice_call
        // Shows the home button that onOptionsItemSelected handles by finishing the activity.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        fab.setOnClickListener {
            startVoiceInput()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_contacts, menu)
        searchMenuItem = menu?.findItem(R.id.menu_search)

        searchMenuItem?.let { it ->
            val searchView = it.actionView as SearchView
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

                override fun onQueryTextSubmit(query: String?): Boolean {
                    return true
                }

                override fun onQueryTextChange(text: String?): Boolean {
                    // Filters on every keystroke; submit needs no action because the list is
                    // already filtered.
                    current?.filter(text)
                    return true
                }
            })
            searchView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewDetachedFromWindow(v: View) {
                    // Runs when the search view leaves the window, for example when search
                    // collapses, so the fragment can restore its unfiltered list.
                    current?.reset()
                }

                override fun onViewAttachedToWindow(v: View) {
                }

            })


        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQ_CODE_SPEECH_INPUT -> {
                // Handles only a successful recognition that carries data; a cancelled dialog
                // leaves the list unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    if (!result.isEmpty()) {
                        // Only the first recognition candidate is used; its matched contacts
                        // replace the current fragment's list.
                        current?.swap(contactsMatcher.find(result[0]))

                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_settings -> {
                settingsActivity()
            }
            R.id.menu_test_recognition -> {
                testRecognitionActivity()
            }
            android.R.id.home -> {
                finish()
            }

        }
        // Every item, including those handled above, still goes on to the superclass.
        return super.onOptionsItemSelected(item)
    }


    /**
     * Showing the speech input dialog
     */
    private fun startVoiceInput() {
        try {
            val message = getString(R.string.dialog_say)
            val intent = speechIntent(message)
            // The recognizer's answer arrives in onActivityResult under REQ_CODE_SPEECH_INPUT.
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT)
        } catch (e: ActivityNotFoundException) {

        }
    }

    private fun loadFragment(fragment: Fragment) {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit()
        // Every fragment passed in must extend BaseFilterableFragment; any other type makes this
        // cast throw ClassCastException.
        current = fragment as BaseFilterableFragment
    }

    private val mOnNavigationItemSelectedListener = object : BottomNavigationView.OnNavigationItemSelectedListener {
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.navigation_all_contacts -> {
                    loadFragment(AllContactsFragment())
                    findViewById<FloatingActionButton>(R.id.fab).hide()
                    return true
                }
                R.id.navigation_favourite_contacts -> {
                    loadFragment(FavouritesContactsFragment())
                    findViewById<FloatingActionButton>(R.id.fab).hide()

                    return true
                }
                R.id.navigation_voice_call -> {
                    loadFragment(VoiceDialContactsFragment())
                    findViewById<FloatingActionButton>(R.id.fab).show()
                    return true
                }
            }
            // Items not listed above are reported as not handled.
            return false
        }
    }

    override fun onBackPressed() {
        // The key defaults to false, so the rating path runs until that preference has been stored
        // as true.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_has_rated_app), false)) {
            finish()
            rateActivity()
        } else {
            super.onBackPressed()
        }
    }


}
