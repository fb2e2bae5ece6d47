/*
 * Robolectric tests for the speech-recognizer test screen opened from the menu, each run with Anna
 * Adler as a contact. One test checks the shown language, the banner request, that a recognized
 * result replaces the text and that a cancelled one leaves it. The other checks a chosen language
 * and the settings and up menu items.
 */
package de.zennorel.apps.factory.dialer

import android.app.Activity
import android.speech.RecognizerIntent
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.AdView
import de.zennorel.apps.factory.dialer.ui.settings.SettingsActivity
import de.zennorel.apps.factory.dialer.ui.test.TestRecognizerActivity
import de.zennorel.apps.factory.voice.dialer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TestRecognizerActivityTest {

    @Before
    fun contacts() {
        Host.contactsProvider()
        Host.addContact("Anna Adler", "0302")
    }

    private fun open() = Host.openFromMenu(R.id.btnTest, TestRecognizerActivity::class.java)

    private fun TestRecognizerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheLanguageAndTheRecognizedTextAndRequestsTheBanner() {
        val test = open()
        assertEquals("Current speech language: " + Locale.getDefault().displayName, test.text(R.id.tvCurrentSpeechLanguage))
        // The AdView stub only stores what loadAd receives, so a non-null request means the screen
        // loaded the banner.
        assertNotNull(test.findViewById<AdView>(R.id.adViewTest).request)

        test.findViewById<View>(R.id.fab).performClick()
        // Two candidates come back and only the first is shown; the returned request is checked
        // for the screen's prompt.
        val request = Host.answerSpeech(test, Activity.RESULT_OK, "hello there", "yellow")
        assertEquals(test.getString(R.string.dialog_test), request.getStringExtra(RecognizerIntent.EXTRA_PROMPT))
        assertEquals("hello there", test.text(R.id.tvRecognizedSpeech))
        test.findViewById<View>(R.id.fab).performClick()
        // A cancelled result with no candidates must leave the earlier text in place.
        Host.answerSpeech(test, Activity.RESULT_CANCELED)
        assertEquals("hello there", test.text(R.id.tvRecognizedSpeech))
    }

    @Test
    fun showsTheChosenLanguageAndItsMenuOpensSettingsAndUpCloses() {
        // Set before opening, so the label shows that locale's display name rather than the
        // default's.
        Host.setting(R.string.key_recognition_language, "fr-FR")
        val test = open()
        assertEquals("Current speech language: French (France)", test.text(R.id.tvCurrentSpeechLanguage))

        shadowOf(test).clickMenuItem(R.id.menu_settings)
        // The double-bang fails the test if the settings item starts nothing.
        assertEquals(SettingsActivity::class.java.name, Host.nextStarted()!!.component!!.className)
        shadowOf(test).clickMenuItem(android.R.id.home)
        assertTrue(test.isFinishing)
    }
}
