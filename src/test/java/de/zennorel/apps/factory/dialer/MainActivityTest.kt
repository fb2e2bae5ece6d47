/*
 * Drives MainActivity, opened through the menu's dial button, over three contacts: two are starred
 * and one has a photo. openContactsScreen runs before each test. It sets up the provider, adds the
 * contacts, opens the screen and clears the intents started so far, so each test's assertions see
 * only the intents that test caused. Helpers switch the bottom navigation tab, read row names, tap
 * views with real touch events so the list's touch listener runs, and answer the voice recognizer.
 * The last test also covers the rate screen that back opens.
 */
package de.zennorel.apps.factory.dialer

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.BottomNavigationView
import android.support.v7.preference.PreferenceManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.amulyakhare.textdrawable.TextDrawable
import de.zennorel.apps.factory.dialer.ui.rate.RateAppActivity
import de.zennorel.apps.factory.dialer.ui.settings.SettingsActivity
import de.zennorel.apps.factory.dialer.ui.test.TestRecognizerActivity
import de.zennorel.apps.factory.voice.dialer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private lateinit var main: MainActivity

    @Before
    fun openContactsScreen() {
        Host.contactsProvider()
        // The photo URI points at a resource in the app's own package, so a real image exists to
        // load for this contact.
        Host.addContact("Zoe Zimmer", "0301", starred = true, photo = "android.resource://${Host.app.packageName}/mipmap/ic_launcher")
        Host.addContact("Anna Adler", "0302")
        Host.addContact("Max Meier", "0303", starred = true)
        main = Host.openFromMenu(R.id.btnDial, MainActivity::class.java)
        settle()
        // Drops the intents started during opening, so assertStarted sees only what each test
        // triggers.
        Host.clearStarted()
    }

    /**
     * Moves the main looper clock forward one second and runs everything due by then, including
     * posts with a delay that idle alone would leave queued.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun tab(id: Int): RecyclerView {
        // Setting selectedItemId runs the navigation's selection handling as a tap would. Any id
        // other than the all-contacts tab maps to the favourites list.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = id
        settle()
        return main.findViewById(if (id == R.id.navigation_all_contacts) R.id.recyclerAll else R.id.recyclerFavourite)
    }

    /**
     * Reads only the attached rows, in display order.
     */
    private fun RecyclerView.names() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.contactName).text.toString() }

    /** Taps the middle of a view inside the list, as a finger would. */
    private fun RecyclerView.tap(view: View) {
        // Computes the bounds the same way the touch listener's hit test does, so the centre lands
        // inside the intended child view.
        val area = android.graphics.Rect()
        view.getDrawingRect(area)
        offsetDescendantRectToMyCoords(view, area)
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same point 10 ms apart count as a single tap, so the listener
        // fires its click on the up event.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            dispatchTouchEvent(MotionEvent.obtain(time, time + 10, it, area.exactCenterX(), area.exactCenterY(), 0))
        }
        settle()
    }

    /**
     * Clicks the voice button, answers the recognizer request it started with the given phrases,
     * and returns the list of matched contacts.
     */
    private fun speak(vararg results: String): RecyclerView {
        main.findViewById<View>(R.id.fab).performClick()
        Host.answerSpeech(main, Activity.RESULT_OK, *results)
        settle()
        return main.findViewById(R.id.recyclerMatchedContacts)
    }

    @Test
    fun voiceTabListsMatchesThatCallAndText() {
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyResult).visibility)
        val matches = speak("Anna Adler")

        assertEquals("Anna Adler", matches.names().first())
        assertEquals(View.GONE, main.findViewById<View>(R.id.emptyResult).visibility)
        // Tapping the name opens the dialer and does not place a call. Tapping the sms icon opens
        // a message. Both carry the matched contact's number, 0302.
        matches.tap(matches.getChildAt(0).findViewById(R.id.contactName))
        Host.assertStarted(Intent.ACTION_DIAL, "tel:0302")
        matches.tap(matches.getChildAt(0).findViewById(R.id.iconSms))
        Host.assertStarted(Intent.ACTION_SENDTO, "smsto:0302")
    }

    @Test
    fun voiceTabKeepsOneMatchWithBestMatchAndCallsAtOnceWithAutoDial() {
        // With best match on, one row remains. With auto dial on, the result becomes an immediate
        // ACTION_CALL without any tap.
        Host.setting(R.string.key_best_match, true)
        Host.setting(R.string.key_auto_dial, true)
        val matches = speak("Max Meier")

        assertEquals(listOf("Max Meier"), matches.names())
        Host.assertStarted(Intent.ACTION_CALL, "tel:0303")
    }

    @Test
    fun allContactsTabShowsEveryContactThatCallsAndTexts() {
        val all = tab(R.id.navigation_all_contacts)

        // The rows are sorted by name: the contacts were added in the order Z, A, M, yet they show
        // as A, M, Z.
        assertEquals(listOf("Anna Adler", "Max Meier", "Zoe Zimmer"), all.names())
        // A contact without a photo gets a generated letter drawable. The photo in row 2 loads
        // asynchronously, hence the waitFor.
        assertTrue(all.getChildAt(0).findViewById<ImageView>(R.id.avatar).drawable is TextDrawable)
        val photo = all.getChildAt(2).findViewById<ImageView>(R.id.avatar)
        Host.waitFor { photo.drawable != null }
        assertTrue(photo.drawable !is TextDrawable)
        assertEquals(View.GONE, main.findViewById<View>(R.id.fab).visibility)
        all.tap(all.getChildAt(1).findViewById(R.id.contactName))
        Host.assertStarted(Intent.ACTION_DIAL, "tel:0303")
        // Auto dial is read when the row is tapped, so the same row now places a call.
        Host.setting(R.string.key_auto_dial, true)
        all.tap(all.getChildAt(1).findViewById(R.id.contactName))
        Host.assertStarted(Intent.ACTION_CALL, "tel:0303")
        all.tap(all.getChildAt(2).findViewById(R.id.iconSms))
        Host.assertStarted(Intent.ACTION_SENDTO, "smsto:0301")
    }

    @Test
    fun searchNarrowsAllContactsByNameAndClosingRestoresThem() {
        val all = tab(R.id.navigation_all_contacts)
        main.findViewById<View>(R.id.menu_search).performClick()
        settle()
        // single() fails the test unless expanding the search produced exactly one SearchView.
        val search = main.window.decorView.findAll(SearchView::class.java).single()

        // Matching ignores case and works by substring: "MEI" finds one name, "e" finds all three
        // and "qq" finds none.
        listOf("MEI" to listOf("Max Meier"), "e" to listOf("Anna Adler", "Max Meier", "Zoe Zimmer"), "qq" to listOf())
            .forEach { (query, names) ->
                search.setQuery(query, false)
                settle()
                assertEquals(names, all.names())
            }
        // Collapsing the toolbar's action view closes the search, and all three rows come back.
        main.window.decorView.findAll(Toolbar::class.java).first().collapseActionView()
        settle()
        assertEquals(3, all.childCount)
    }

    /**
     * Depth-first search that returns every view of the given type, the root first and then the
     * children in index order.
     */
    private fun <T : View> View.findAll(type: Class<T>): List<T> =
        (if (type.isInstance(this)) listOf(type.cast(this)) else listOf()) +
            ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).findAll(type) } } ?: listOf())

    @Test
    fun favouritesTabShowsStarredContactsThatCallAndText() {
        val favourites = tab(R.id.navigation_favourite_contacts)

        // Only the two starred contacts appear, sorted by name.
        assertEquals(listOf("Max Meier", "Zoe Zimmer"), favourites.names())
        favourites.tap(favourites.getChildAt(1).findViewById(R.id.contactName))
        Host.assertStarted(Intent.ACTION_DIAL, "tel:0301")
        favourites.tap(favourites.getChildAt(0).findViewById(R.id.iconSms))
        Host.assertStarted(Intent.ACTION_SENDTO, "smsto:0303")
    }

    @Test
    fun menuOpensScreensAndUpCloses() {
        // nextStarted consumes each intent, so every menu item is checked against the intent it
        // started.
        mapOf(R.id.menu_settings to SettingsActivity::class.java, R.id.menu_test_recognition to TestRecognizerActivity::class.java)
            .forEach { (item, screen) ->
                shadowOf(main).clickMenuItem(item)
                assertEquals(screen.name, Host.nextStarted()!!.component!!.className)
            }
        shadowOf(main).clickMenuItem(android.R.id.home)
        assertTrue(main.isFinishing)
    }

    @Test
    fun backOpensTheRateScreenUntilRated() {
        // With no rating stored, the first back both finishes the screen and starts the rate
        // screen.
        main.onBackPressed()
        assertTrue(main.isFinishing)
        val rate = Robolectric.buildActivity(RateAppActivity::class.java, Host.nextStarted()).setup().get()

        rate.findViewById<View>(R.id.btnRateApp).performClick()
        // The rate button stores key_has_rated_app as true, which the fresh screen below reads.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(rate).getBoolean(rate.getString(R.string.key_has_rated_app), false))
        Host.assertStarted(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=de.zennorel.apps.factory.voice.dialer")
        rate.findViewById<View>(R.id.btnSendFeedback).performClick()
        assertEquals(Intent.ACTION_CHOOSER, Host.nextStarted()!!.action)
        rate.findViewById<View>(R.id.btnMoreApps).performClick()
        Host.assertStarted(Intent.ACTION_VIEW, "https://play.google.com/store/apps/developer?id=Example+Dev")

        // A new MainActivity sees the stored flag, so back now finishes without starting anything.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Host.clearStarted()
        again.onBackPressed()
        assertTrue(again.isFinishing)
        assertNull(Host.nextStarted())
    }
}
