/*
 * Hosts a preference screen whose speech-recognition language list is filled at runtime from the
 * device's speech recognizer. The activity only places SettingsFragment in the content view and
 * closes on the up button. The fragment inflates the preferences XML, then sends an ordered
 * broadcast asking for voice details. Its final receiver builds two parallel lists of display
 * names and language tags, installs them on the language ListPreference and sets that preference's
 * summary. While resumed, the fragment listens for preference changes and rewrites the summary
 * when the language changes. Clicks on the privacy-policy and rate-app keys go to the activity's
 * extension calls.
 */
package de.zennorel.apps.factory.dialer.ui.settings

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.speech.RecognizerIntent
import android.support.annotation.RequiresApi
import android.support.v7.preference.ListPreference
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceFragmentCompat
import android.view.MenuItem
import de.zennorel.apps.factory.dialer.base.BaseActivity
import de.zennorel.apps.factory.dialer.extensions.privacyPolicy
import de.zennorel.apps.factory.dialer.extensions.rateApp
import de.zennorel.apps.factory.voice.dialer.R
import java.util.Locale

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.title_settings)
        // After recreation the fragment manager has already restored the fragment, so this check
        // keeps a second SettingsFragment from being stacked on top.
        if (supportFragmentManager.findFragmentById(android.R.id.content) == null) {
            supportFragmentManager.beginTransaction().add(
                android.R.id.content,
                SettingsFragment()
            ).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes the screen, but the super result is still returned, so the click is not
        // reported as handled here.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Both hold the recognizer's broadcast answer, and each stays null when the answer lacks
         * its extra.
         */
        private var languagePreference: String? = null
        private var supportedLanguages: MutableList<String>? = null

        /**
         * Filled only by the broadcast receiver in onCreatePreferences, then copied into the
         * ListPreference as arrays.
         */
        val entries = arrayListOf<String>()
        val values = arrayListOf<String>()

        /**
         * Runs for every changed key while registered, from onResume to onPause. The lookup runs
         * for any key, but pref is only used in the language branch. There the summary shows the
         * entry that matches the newly stored value.
         */
        override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
            val pref = findPreference(key)
            if (key.equals(getString(R.string.key_recognition_language))) {
                pref.summary = getString(R.string.current_speech_language) +
                    getString(R.string.space) +
                    (pref as ListPreference).entry
            }
        }

        /**
         * Both action keys return true, marking the click as handled even when activity is null
         * and nothing opens. Any other key returns false, so default handling goes ahead.
         */
        override fun onPreferenceTreeClick(preference: Preference?): Boolean {
            val key = preference?.key
            if (key == getString(R.string.key_privacy_policy)) {
                activity?.let {
                    it.privacyPolicy()
                }

                return true
            } else if (key == getString(R.string.key_rate_app)) {
                activity?.let {
                    it.rateApp()
                }

                return true
            }

            return false
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences, rootKey)

            // The cast assumes the XML declares this key as a ListPreference; any other type
            // throws here.
            val lp = findPreference(getString(R.string.key_recognition_language)) as ListPreference

            // A null details intent means no recognizer answers voice-detail queries, so the else
            // branch hides the language list.
            val detailsIntent = RecognizerIntent.getVoiceDetailsIntent(context)
            if (detailsIntent != null) {
                // The broadcast starts with RESULT_OK and no extras, and recognizers that receive
                // it can add language extras to the result. This receiver runs last and reads
                // them. With a null scheduler it runs on the main thread, so it may touch the
                // preference.
                context?.sendOrderedBroadcast(
                    detailsIntent, null,
                    object : BroadcastReceiver() {
                        // Locale.forLanguageTag, used below, needs API 21, which this annotation
                        // declares.
                        @RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
                        override fun onReceive(context: Context?, intent: Intent?) {
                            // The answer may come after the user has left the screen; getString
                            // needs the fragment attached.
                            if (!isAdded) return
                            // Passing true makes getResultExtras return an empty Bundle rather
                            // than null when no receiver set extras, so the containsKey checks
                            // need no null guard.
                            val results = getResultExtras(true)
                            if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
                                languagePreference = results.getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)
                            }
                            if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                                supportedLanguages =
                                        results.getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)
                            }
                            // entries and values stay parallel: entries[i] is the display name of
                            // the tag values[i]. The list is sorted by tag, not by display name, and
                            // leaves out the preferred language, which is added first below.
                            supportedLanguages?.sorted()?.filter { it != languagePreference }?.forEach {
                                // Example: the tags fr-FR, de-DE and en-US with preference en-US
                                // give values de-DE, fr-FR here. After the insert below they
                                // become en-US, de-DE, fr-FR.
                                val locale = Locale.forLanguageTag(it)
                                entries.add(locale.displayName.capitalize())
                                values.add(it)
                            }
                            // The recognizer's preferred language goes first
                            if (!languagePreference.isNullOrEmpty()) {
                                val locale = Locale.forLanguageTag(languagePreference)
                                entries.add(0, locale.displayName.capitalize())
                                // The isNullOrEmpty check already excludes null.
                                // languagePreference is a mutable property, though, so Kotlin
                                // cannot smart-cast it and the fallback is required.
                                values.add(0, languagePreference?:"")
                            }

                            lp.entries = entries.toTypedArray()
                            lp.entryValues = values.toTypedArray()

                            // Index 0, the recognizer's preferred language when there is one, is
                            // selected only when no stored choice is among the entries. With no
                            // entries, the summary keeps only the label and a space.
                            if (lp.entries.isNotEmpty()) {
                                if (lp.findIndexOfValue(lp.value) < 0) lp.setValueIndex(0)
                                lp.summary =
                                        getString(R.string.current_speech_language) + getString(R.string.space) +
                                                lp.entry
                            } else {
                                lp.summary = getString(R.string.current_speech_language) + getString(R.string.space)
                            }
                        }
                    }, null, Activity.RESULT_OK, null, null
                )
            } else {
                // With no recognizer details, the language row is hidden and its stored value is
                // left untouched.
                lp.isVisible = false
            }
        }

        override fun onResume() {
            super.onResume()
            // The listener is registered only while the fragment is resumed. Unregistering before
            // super.onPause keeps change callbacks from reaching a paused fragment.
            preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        }

        override fun onPause() {
            preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
            super.onPause()
        }
    }
}
