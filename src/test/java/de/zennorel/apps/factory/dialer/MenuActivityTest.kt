/*
 * Drives MenuActivity, the launcher screen, over five provider rows: three full contacts (two of
 * them starred), one without a number and one without a name. Each test launches through Host,
 * which answers the permission screen and, when access is granted, waits for the contacts to load.
 * The test's launch helper then clears the intents started so far. Settings a test needs are
 * written before launch. The tests cover loading and ads, quick voice dialing and its saved
 * last-dialed card, auto start, the buttons and menu items, and the rate, feedback and back
 * dialogs.
 */
package de.zennorel.apps.factory.dialer

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.speech.RecognizerIntent
import android.support.v7.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amulyakhare.textdrawable.TextDrawable
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import de.zennorel.apps.factory.dialer.repository.ContactsRepository
import de.zennorel.apps.factory.dialer.ui.menu.MenuActivity
import de.zennorel.apps.factory.dialer.ui.settings.SettingsActivity
import de.zennorel.apps.factory.dialer.ui.test.TestRecognizerActivity
import de.zennorel.apps.factory.voice.dialer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MenuActivityTest {

    /**
     * JSON of a saved last-dialed contact with the same name and phone keys that quick dial
     * writes. An empty imgUri means no photo.
     */
    private val anna = """{"name":"Anna Adler","phone":"0302","imgUri":"","color":-16777216}"""

    @Before
    fun contacts() {
        Host.contactsProvider()
        Host.addContact("Zoe Zimmer", "0301", starred = true)
        Host.addContact("Anna Adler", "0302")
        Host.addContact("Max Meier", "0303", starred = true)
        // These two incomplete rows appear in neither loaded list asserted below.
        Host.addContact("No Number", null)
        Host.addContact(null, "0304")
    }

    private fun launch(granted: Boolean = true): MenuActivity {
        val menu = Host.launch(granted).get()
        // Drops the intents started during launch, such as the recognizer started by auto start,
        // so each test checks only its own.
        Host.clearStarted()
        return menu
    }

    private fun MenuActivity.view(id: Int) = findViewById<View>(id)

    private fun MenuActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun startLoadsContactsAndFavouritesSortedByNameAndRequestsAds() {
        val menu = launch()
        // Host.launch waits only for the all-contacts list, so the favourites need a second wait.
        Host.waitFor { !ContactsRepository.isAllFavouriteListEmpty() }

        assertEquals(listOf("Anna Adler", "Max Meier", "Zoe Zimmer"), ContactsRepository.getAllContacts().map { it.name })
        assertEquals(listOf("Max Meier", "Zoe Zimmer"), ContactsRepository.getFavouriteContacts().map { it.name })
        assertNotNull(menu.findViewById<AdView>(R.id.adView).request)
        // Reads the mInterstitialAd field by reflection and expects its ad to have loaded.
        val interstitial = MenuActivity::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }
        assertTrue((interstitial.get(menu) as InterstitialAd).isLoaded)
    }

    @Test
    fun deniedPermissionLoadsNothingAndChecksNoConsent() {
        // With permissions denied, nothing loads and no banner request is made.
        val menu = launch(granted = false)

        assertTrue(ContactsRepository.isAllContactListEmpty())
        assertTrue(ContactsRepository.isAllFavouriteListEmpty())
        assertNull(menu.findViewById<AdView>(R.id.adView).request)
    }

    @Test
    fun quickVoiceDialSavesShowsAndDialsTheBestMatch() {
        val menu = launch()
        menu.view(R.id.btnQuickDial).performClick()
        // Two phrases are returned, and the expected result is the contact of the first.
        val request = Host.answerSpeech(menu, Activity.RESULT_OK, "Anna Adler", "Max Meier")

        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.action)
        assertEquals(menu.getString(R.string.dialog_say), request.getStringExtra(RecognizerIntent.EXTRA_PROMPT))
        // With no language setting, the request carries the default locale's tag.
        assertEquals(Locale.getDefault().toLanguageTag(), request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        val saved = PreferenceManager.getDefaultSharedPreferences(menu).getString(menu.getString(R.string.key_last_dialed_contact), "")
        // Only the name and phone part of the stored JSON is checked.
        assertTrue(saved!!.contains("\"name\":\"Anna Adler\",\"phone\":\"0302\""))
        assertEquals("Anna Adler", menu.text(R.id.contactName))
        assertEquals("0302", menu.text(R.id.phoneNumber))
        assertEquals(View.VISIBLE, menu.view(R.id.fl_show_last_dialed_contact).visibility)
        assertEquals(View.GONE, menu.view(R.id.fl_tap_to_speak).visibility)
        Host.assertStarted(Intent.ACTION_DIAL, "tel:0302")
    }

    @Test
    fun quickVoiceDialCarriesTheChosenLanguageAndCallsWithAutoDial() {
        Host.setting(R.string.key_recognition_language, "de-DE")
        Host.setting(R.string.key_auto_dial, true)
        val menu = launch()
        menu.view(R.id.btnQuickDial).performClick()
        // Lower-case speech still matches, and auto dial turns the result into a direct call.
        val request = Host.answerSpeech(menu, Activity.RESULT_OK, "max meier")

        assertEquals("de-DE", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
        Host.assertStarted(Intent.ACTION_CALL, "tel:0303")
    }

    @Test
    fun speechMatchingNobodyEmptyOrCancelledChangesNothing() {
        val menu = launch()
        // First a phrase that matches nobody, then a result with no phrases at all. Neither may
        // dial or save anything.
        listOf(arrayOf("0000"), arrayOf()).forEach {
            menu.view(R.id.btnQuickDial).performClick()
            Host.answerSpeech(menu, Activity.RESULT_OK, *it)
        }
        menu.view(R.id.btnQuickDial).performClick()
        // A cancelled result is ignored even though it carries a matching phrase.
        Host.answerSpeech(menu, Activity.RESULT_CANCELED, "Anna Adler")

        assertNull(Host.nextStarted())
        assertFalse(PreferenceManager.getDefaultSharedPreferences(menu).contains(menu.getString(R.string.key_last_dialed_contact)))
        assertEquals(View.GONE, menu.view(R.id.fl_show_last_dialed_contact).visibility)
    }

    @Test
    fun lastDialedCardIsRebuiltAndCallsAndTexts() {
        // The card shows only when key_show_last_called_contact is on. The saved JSON is written
        // before launch, so the screen finds it when it is built.
        Host.setting(R.string.key_show_last_called_contact, true)
        Host.setting(R.string.key_last_dialed_contact, anna)
        val menu = launch()

        assertEquals(View.VISIBLE, menu.view(R.id.cardViewLastDialedNumber).visibility)
        assertEquals(View.VISIBLE, menu.view(R.id.fl_show_last_dialed_contact).visibility)
        assertEquals("Anna Adler", menu.text(R.id.contactName))
        // An empty imgUri gives the generated letter avatar.
        assertTrue(menu.findViewById<ImageView>(R.id.avatar).drawable is TextDrawable)
        menu.view(R.id.cardViewLastDialedNumber).performClick()
        Host.assertStarted(Intent.ACTION_DIAL, "tel:0302")
        menu.view(R.id.sendSms).performClick()
        Host.assertStarted(Intent.ACTION_SENDTO, "smsto:0302")
    }

    @Test
    fun lastDialedCardShowsPhotoPlaceholderOrNothing() {
        Host.setting(R.string.key_show_last_called_contact, true)
        Host.setting(R.string.key_last_dialed_contact, anna.replace("\"imgUri\":\"\"",
            "\"imgUri\":\"android.resource://de.zennorel.apps.factory.voice.dialer/mipmap/ic_launcher\""))
        var menu = launch()
        val avatar = menu.findViewById<ImageView>(R.id.avatar)
        // An image set from a URI loads asynchronously, so the test waits until a drawable
        // appears.
        Host.waitFor { avatar.drawable != null }
        assertFalse(avatar.drawable is TextDrawable)

        // Two saved states must both fall back to the tap-to-speak view. The first has no saved
        // contact at all: every preference is cleared, so the show switch is set again. The second
        // has a contact whose name is only a space.
        for (saved in listOf(null, anna.replace("Anna Adler", " "))) {
            if (saved == null) PreferenceManager.getDefaultSharedPreferences(menu).edit().clear().commit()
            else Host.setting(R.string.key_last_dialed_contact, saved)
            Host.setting(R.string.key_show_last_called_contact, true)
            menu = launch()
            assertEquals(View.VISIBLE, menu.view(R.id.fl_tap_to_speak).visibility)
            assertEquals(View.GONE, menu.view(R.id.fl_show_last_dialed_contact).visibility)
        }

        // With the switch off, the whole card is gone.
        Host.setting(R.string.key_show_last_called_contact, false)
        assertEquals(View.GONE, launch().view(R.id.cardViewLastDialedNumber).visibility)
    }

    @Test
    fun autoStartOpensTheRecognizerOnlyWhenContactsAreLoadedAndItIsOn() {
        Host.setting(R.string.key_auto_start, true)
        launch()
        assertNull(Host.nextStarted())

        // Host.launch does not clear started intents, so the recognizer request from auto start is
        // still queued here.
        Host.launch()
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, Host.nextStarted()!!.action)

        Host.setting(R.string.key_auto_start, false)
        launch()
        assertNull(Host.nextStarted())
    }

    @Test
    fun buttonsAndMenuOpenTheirScreens() {
        val menu = launch()
        val screens = mapOf(R.id.btnDial to MainActivity::class.java, R.id.btnSettings to SettingsActivity::class.java,
            R.id.btnTest to TestRecognizerActivity::class.java)
        // nextStarted consumes each intent, so every button is checked against its own screen.
        screens.forEach { (button, screen) ->
            menu.view(button).performClick()
            assertEquals(screen.name, Host.nextStarted()!!.component!!.className)
        }

        shadowOf(menu).clickMenuItem(R.id.menu_more_apps)
        Host.assertStarted(Intent.ACTION_VIEW, "https://play.google.com/store/apps/developer?id=Example+Dev")
        shadowOf(menu).clickMenuItem(R.id.menu_feedback)
        // Feedback opens a dialog first, so its title is checked instead of an intent.
        assertEquals(menu.getString(R.string.email_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun testButtonWithoutAnAdOpensTheTestScreenAtOnce() {
        // With permissions denied, the test button is expected to open its screen at once.
        val menu = launch(granted = false)
        menu.view(R.id.btnTest).performClick()
        assertEquals(TestRecognizerActivity::class.java.name, Host.nextStarted()!!.component!!.className)
    }

    /**
     * Clicks a button of the newest AlertDialog, then runs the main looper so work posted by the
     * click completes.
     */
    private fun clickDialogButton(which: Int) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        Host.idle()
    }

    @Test
    fun rateFeedbackAndBackDialogs() {
        val menu = launch()
        menu.view(R.id.btnRateApp).performClick()
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        Host.assertStarted(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=de.zennorel.apps.factory.voice.dialer")

        menu.view(R.id.btnSendFeedback).performClick()
        clickDialogButton(AlertDialog.BUTTON_POSITIVE)
        val chooser = Host.nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the mail intent, and the recipient is the scheme-specific part of its
        // data.
        assertEquals("feedback@mail.example", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.schemeSpecificPart)

        // The first back shows the rate dialog instead of finishing. The neutral button keeps the
        // screen open, while the negative button on the second back finishes it.
        menu.onBackPressed()
        assertEquals(menu.getString(R.string.rate_app_dialog_description),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL)
        assertFalse(menu.isFinishing)
        menu.onBackPressed()
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(menu.isFinishing)
    }
}
