/*
 * Lets the user try speech recognition. The floating button launches the intent built by
 * speechIntent for a result, and onActivityResult shows the top transcription. On creation the
 * screen shows the stored recognition language, or the device locale when none is stored, and
 * requests ad-consent info. A banner loads only when the consent update places the request outside
 * the EEA. The options menu opens settings or closes on up.
 */
package de.zennorel.apps.factory.dialer.ui.test

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.speech.RecognizerIntent
import android.support.design.widget.FloatingActionButton
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import de.zennorel.apps.factory.dialer.base.BaseActivity
import de.zennorel.apps.factory.dialer.extensions.settingsActivity
import de.zennorel.apps.factory.dialer.extensions.speechIntent
import de.zennorel.apps.factory.voice.dialer.R
import java.util.Locale

/**
 * Matches results to the voice input launched here; onActivityResult passes over any other request
 * code.
 */
const val REQ_CODE_SPEECH_INPUT = 100

class TestRecognizerActivity : BaseActivity() {

    /**
     * Written only by the consent callback, so it stays false while the update is pending or has
     * failed.
     */
    private var canShowAd = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_recognizer)

        supportActionBar?.title = getString(R.string.title_test_recognition)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        checkConsent(this)

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            startVoiceInput()
        }

        // The R.string.empty resource serves both as the default and as the marker for no stored
        // language; the comparison below uses the same resource.
        val speechLanguage = PreferenceManager.getDefaultSharedPreferences(this)
            .getString(getString(R.string.key_recognition_language), getString(R.string.empty))

        if (speechLanguage == getString(R.string.empty)) {
            findViewById<TextView>(R.id.tvCurrentSpeechLanguage).text = getString(R.string.current_speech_language) +
                " " + Locale.getDefault().displayName.capitalize()
        } else {
            findViewById<TextView>(R.id.tvCurrentSpeechLanguage).text = getString(R.string.current_speech_language) +
                " " + Locale.forLanguageTag(speechLanguage).displayName.capitalize()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu, menu)

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Both handled ids still fall through to super, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_settings -> settingsActivity()
            android.R.id.home -> finish()
            else -> {
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun checkConsent(c: Context) {
        val consentInformation = ConsentInformation.getInstance(c)
        consentInformation.requestConsentInfoUpdate(arrayOf("pub-0000000000000000"),
                object : ConsentInfoUpdateListener {
                    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                        // Ads are allowed only when the request location is known to be outside
                        // the EEA. The reported consentStatus is not consulted.
                        canShowAd = !ConsentInformation.getInstance(c).isRequestLocationInEeaOrUnknown
                        if (canShowAd)
                            loadAds()
                    }

                    override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                    }
                })
    }

    fun loadAds() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adViewTest).loadAd(adRequest)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled recognition and other request codes leave the shown text unchanged.
        if (requestCode == REQ_CODE_SPEECH_INPUT && resultCode == Activity.RESULT_OK) {
            data?.let {
                val result = it.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                // Results are ordered by the recognizer's confidence, so index 0 is the best
                // match. An empty list keeps the previous text.
                if (result.isNotEmpty()) {
                    findViewById<TextView>(R.id.tvRecognizedSpeech).text = result[0]
                }
            }
        }
    }

    private fun startVoiceInput() {
        try {
            val intent = speechIntent(getString(R.string.dialog_test))
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT)
        } catch (e: ActivityNotFoundException) {
            // No speech recognizer available; ignored
        }
    }
}
