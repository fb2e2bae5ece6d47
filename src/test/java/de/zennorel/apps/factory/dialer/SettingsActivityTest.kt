/*
 * Checks the settings screen opened from the menu. It covers the recognition language list, filled
 * from a speech recognizer's language details, which is hidden when no recognizer exists. It also
 * covers the switches and the link entries. recognizer() makes the package manager report an
 * ACTION_WEB_SEARCH activity whose meta-data names the LanguageDetails receiver. It then registers
 * that receiver for ACTION_GET_LANGUAGE_DETAILS, so the broadcast the screen sends gets an answer.
 */
package de.zennorel.apps.factory.dialer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.View
import android.support.v7.preference.ListPreference
import android.support.v7.preference.PreferenceManager
import de.zennorel.apps.factory.dialer.ui.settings.SettingsActivity
import de.zennorel.apps.factory.dialer.ui.test.TestRecognizerActivity
import de.zennorel.apps.factory.voice.dialer.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /** The recognizer's language details, as a device's speech recognizer answers them, at once or later. */
    class LanguageDetails(private val later: Boolean) : BroadcastReceiver() {
        /**
         * Set only when later is true. It holds the pending result that the test finishes itself,
         * once the screen is gone.
         */
        var answer: PendingResult? = null
        override fun onReceive(context: Context, intent: Intent) {
            // The sender reads back a preferred language and a supported list. The expected entry
            // values hold those three tags in sorted order: de-DE, en-US, fr-FR.
            setResultExtras(Bundle().apply {
                putString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "de-DE")
                putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, arrayListOf("fr-FR", "en-US"))
            })
            // goAsync keeps the broadcast open after onReceive returns, so the extras set above
            // reach the sender only when answer.finish() is called.
            if (later) answer = goAsync()
        }
    }

    @Before
    fun contacts() {
        Host.contactsProvider()
        Host.addContact("Anna Adler", "0302")
    }

    private fun openSettings(): SettingsActivity.SettingsFragment {
        val settings = Host.openFromMenu(R.id.btnSettings, SettingsActivity::class.java)
        // Runs queued main-looper work so the fragment is attached before it is looked up.
        Host.idle()
        return settings.supportFragmentManager.findFragmentById(android.R.id.content) as SettingsActivity.SettingsFragment
    }

    private fun SettingsActivity.SettingsFragment.preference(key: Int) = findPreference(getString(key))

    private fun recognizer(later: Boolean = false): LanguageDetails {
        shadowOf(Host.app.packageManager).addResolveInfoForIntent(Intent(RecognizerIntent.ACTION_WEB_SEARCH), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "org.example.recognizer"
                name = "org.example.recognizer.Search"
                metaData = Bundle().apply { putString(RecognizerIntent.DETAILS_META_DATA, LanguageDetails::class.java.name) }
            }
        })
        return LanguageDetails(later).also { Host.app.registerReceiver(it, IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS)) }
    }

    @Test
    fun recognitionLanguageListsTheRecognizersLanguagesAndFollowsTheChoice() {
        recognizer()
        val settings = openSettings()
        val language = settings.preference(R.string.key_recognition_language) as ListPreference

        // The entries are the display names of the tags in the default locale, in the same order
        // as the values.
        assertArrayEquals(arrayOf("de-DE", "en-US", "fr-FR"), language.entryValues)
        assertArrayEquals(arrayOf("German (Germany)", "English (United States)", "French (France)"), language.entries)
        // With nothing stored, the value is the recognizer's preferred language.
        assertEquals("de-DE", language.value)
        assertEquals("Current speech language: German (Germany)", language.summary)
        language.value = "fr-FR"
        assertEquals("Current speech language: French (France)", language.summary)

        // The chosen language is stored and carried into the test screen's recognizer request.
        val test = Robolectric.buildActivity(TestRecognizerActivity::class.java).setup().get()
        test.findViewById<View>(R.id.fab).performClick()
        assertEquals("fr-FR", Host.nextStarted()!!.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        // Reopening keeps the stored choice instead of the recognizer's preferred language.
        val again = openSettings().preference(R.string.key_recognition_language) as ListPreference
        assertEquals("fr-FR", again.value)
        assertEquals("Current speech language: French (France)", again.summary)
    }

    @Test
    fun leavingBeforeTheRecognizerAnswersDoesNotCrash() {
        val details = recognizer(later = true)
        Host.launch().get().findViewById<View>(R.id.btnSettings).performClick()
        // The screen is destroyed while the broadcast is still pending. Finishing the broadcast
        // afterwards delivers the answer to a destroyed screen, and the test passes as long as
        // nothing throws.
        Robolectric.buildActivity(SettingsActivity::class.java, Host.nextStarted()).setup().pause().stop().destroy()
        details.answer!!.finish()
        Host.idle()
    }

    @Test
    fun recognitionLanguageIsHiddenWithoutARecognizer() {
        // With no recognizer registered, the language preference is hidden.
        assertFalse(openSettings().preference(R.string.key_recognition_language).isVisible)
    }

    @Test
    fun switchesStoreTheirKeysAndEntriesOpenTheirPages() {
        val settings = openSettings()
        val preferences = PreferenceManager.getDefaultSharedPreferences(Host.app)
        // One click on each switch stores true under that switch's key.
        listOf(R.string.key_auto_dial, R.string.key_best_match, R.string.key_auto_start, R.string.key_show_last_called_contact)
            .forEach {
                settings.preference(it).performClick()
                assertTrue(preferences.getBoolean(Host.app.getString(it), false))
            }

        // Drops the intents from opening the screen, so the two link checks read the links' own
        // intents.
        Host.clearStarted()
        settings.preference(R.string.key_privacy_policy).performClick()
        assertEquals("https://sites.google.com/view/exampledev/home", Host.nextStarted()!!.dataString)
        settings.preference(R.string.key_rate_app).performClick()
        assertEquals("https://play.google.com/store/apps/details?id=de.zennorel.apps.factory.voice.dialer", Host.nextStarted()!!.dataString)
    }
}
