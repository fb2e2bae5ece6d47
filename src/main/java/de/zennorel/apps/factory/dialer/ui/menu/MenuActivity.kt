/*
 * Runs the app's voice-dial menu screen. Once contact and call permissions are granted, it loads
 * all phone contacts and starred ones through two cursor loaders into ContactsRepository, then
 * checks ad consent and loads banner and interstitial ads. A speech recognizer result is matched
 * against contacts by ContactsMatcher, and the first match is saved as JSON in default shared
 * preferences, shown in the last-dialed card and called. onResume reads that JSON back to rebuild
 * the card, so the saved preference carries a call from one visit into the next. The
 * lastDialedContact field holds the contact that the card's call and SMS buttons act on.
 */
package de.zennorel.apps.factory.dialer.ui.menu

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.ContactsContract
import android.speech.RecognizerIntent
import android.support.v4.app.LoaderManager
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.amulyakhare.textdrawable.TextDrawable
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.squareup.picasso.Picasso

import de.zennorel.apps.factory.dialer.base.BaseActivity
import de.zennorel.apps.factory.dialer.extensions.callToPhone
import de.zennorel.apps.factory.dialer.extensions.emailDialog
import de.zennorel.apps.factory.dialer.extensions.px
import de.zennorel.apps.factory.dialer.extensions.mainActivity
import de.zennorel.apps.factory.dialer.extensions.moreAppsIntent
import de.zennorel.apps.factory.dialer.extensions.rateDialog
import de.zennorel.apps.factory.dialer.extensions.sendSmsToPhone
import de.zennorel.apps.factory.dialer.extensions.settingsActivity
import de.zennorel.apps.factory.dialer.extensions.speechIntent
import de.zennorel.apps.factory.dialer.extensions.testRecognitionActivity
import de.zennorel.apps.factory.dialer.matcher.ContactsMatcher
import de.zennorel.apps.factory.dialer.model.Contact
import de.zennorel.apps.factory.dialer.repository.ContactsRepository
import de.zennorel.apps.factory.dialer.ui.contacts.list.ContactViewItem
import de.zennorel.apps.factory.voice.dialer.R
import kotlinx.android.synthetic.main.activity_menu.*

const val REQ_CODE_SPEECH_INPUT = 12
/**
 * Loader ids are the only thing onCreateLoader and onLoadFinished use to tell the two queries
 * apart, so the two values must differ.
 */
const val ALL_CONTACT_LOADER_ID = 5
const val FAVOURITES_CONTACT_LOADER_ID = 10
/**
 * onLoadFinished looks up each of these columns by name, so any column it reads must be listed
 * here, because getColumnIndex returns -1 for a column the projection leaves out.
 */
val ALL_CONTACTS_PROJECTION =
    arrayOf(
        ContactsContract.CommonDataKinds.Phone._ID,
        ContactsContract.CommonDataKinds.Phone.NUMBER,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.Contacts.PHOTO_URI
    )

/**
 * Same columns as the all-contacts projection, plus STARRED, which the favourites selection
 * filters on.
 */
val FAVOURITE_CONTACTS_PROJECTION =
    arrayOf(
        ContactsContract.CommonDataKinds.Phone._ID,
        ContactsContract.CommonDataKinds.Phone.NUMBER,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.Contacts.PHOTO_URI,
        ContactsContract.CommonDataKinds.Phone.STARRED
    )

/**
 * Acts as its own loader callback, so both loaders deliver their cursors to onLoadFinished, which
 * tells them apart by loader id.
 */
class MenuActivity : BaseActivity(), LoaderManager.LoaderCallbacks<Cursor> {
    private val gson = Gson()

    // Assigned in onCreate before any speech result can arrive, and used in onActivityResult to
    // turn recognized text into contacts.
    private lateinit var contactsMatcher: ContactsMatcher


    // Set from a fresh speech match or restored from preferences in onResume; while it is null,
    // taps on the card and on the SMS button do nothing.
    private var lastDialedContact: ContactViewItem? = null

    // Any id other than the favourites id falls through to the unfiltered query. Both queries sort
    // by display name ascending, and the favourites query keeps only rows whose STARRED value
    // equals '1'.
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return when (id) {
            FAVOURITES_CONTACT_LOADER_ID -> {
                CursorLoader(
                    this, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    FAVOURITE_CONTACTS_PROJECTION, ContactsContract.CommonDataKinds.Phone.STARRED + "='1'",
                    null, ContactsContract.Contacts.DISPLAY_NAME + " ASC"
                )
            }
            else -> {
                CursorLoader(
                    this, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    ALL_CONTACTS_PROJECTION, null,
                    null, ContactsContract.Contacts.DISPLAY_NAME + " ASC"
                )
            }
        }
    }

    // Copies each row into a Contact, dropping rows whose name or number is null or empty, and
    // turns a missing photo URI into an empty string. For example, three rows where one has no
    // number give two contacts. An empty cursor still hands an empty list to the repository; a
    // null cursor skips the repository call.
    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        when (loader.id) {
            FAVOURITES_CONTACT_LOADER_ID -> {
                val newList = arrayListOf<Contact>()
                if ( cursor != null) {
                    if (cursor.count > 0) {
                        while (cursor.moveToNext()) {
                            val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                            val id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID))
                            val number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            val imagePath = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)) ?: ""
                            if (!name.isNullOrEmpty() && !number.isNullOrEmpty())
                                // The _ID column is read as a string and parsed into the Int id
                                // that Contact takes.
                                newList.add(Contact(id.toInt(), name, number, imagePath))
                        }
                    }
                    ContactsRepository.addToFavourites(newList)

                }
            }
            ALL_CONTACT_LOADER_ID -> {
                val newList = arrayListOf<Contact>()
                if (cursor != null) {
                    if (cursor.count > 0) {
                        while (cursor.moveToNext()) {
                            val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                            val id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID))
                            val number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            val imagePath = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI)) ?: ""
                            if (!name.isNullOrEmpty() && !number.isNullOrEmpty())
                                newList.add(Contact(id.toInt(), name, number, imagePath))
                        }
                    }
                    ContactsRepository.addToAll(newList)
                }
            }
        }
    }

    // onLoadFinished copies every row into Contact objects and keeps no reference to the cursor,
    // so there is nothing here to release.
    override fun onLoaderReset(loader: Loader<Cursor>) {

    }


    // A query starts only for a list the repository reports as empty, so returning to this screen
    // with cached lists skips both queries. initLoader reuses an existing loader with the same id
    // instead of restarting it.
    fun loadContacts() {
        if (ContactsRepository.isAllContactListEmpty()) {
            supportLoaderManager.initLoader(ALL_CONTACT_LOADER_ID, null, this)
        }

        if (ContactsRepository.isAllFavouriteListEmpty()) {
            supportLoaderManager.initLoader(FAVOURITES_CONTACT_LOADER_ID, null, this)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)

    }


    // Feedback opens the email dialog and more apps the browser; every selection is still passed
    // on to super.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item?.itemId) {
            R.id.menu_feedback -> {
                emailDialog()
            }
            R.id.menu_more_apps -> {
                moreAppsIntent()
            }
        }
        return super.onOptionsItemSelected(item)
    }


    // The layout must be set before the synthetic view properties are used, and contactsMatcher
    // must exist before the auto-start speech request below can return a result.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)
        supportActionBar?.hide()
        contactsMatcher = ContactsMatcher(this)



        // Contacts are loaded and ad consent is checked only after all three permissions are
        // granted; if any is denied, neither happens.
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // Continuing the request lets the system permission dialog appear again
                    // without showing a custom rationale first.
                    token?.continuePermissionRequest()
                }

                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report?.areAllPermissionsGranted()!!) {
                        loadContacts()
                        checkConsent(this@MenuActivity)
                    }

                }
            })
            .check()



        // Voice input starts automatically only when the repository already holds contacts and the
        // auto-start preference is on. On a first launch the loaders are still running, so the
        // list is empty and auto-start does not fire.
        if (!ContactsRepository.isAllContactListEmpty() && PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                getString(R.string.key_auto_start),
                false
            )
        ) {
            startVoiceInput()
        }









        btnDial.setOnClickListener { mainActivity() }

        btnSettings.setOnClickListener { settingsActivity() }

        btnQuickDial.setOnClickListener { startVoiceInput() }

        // When an interstitial is ready it is shown, and its onAdClosed listener then opens the
        // test screen. Otherwise the test screen opens at once.
        btnTest.setOnClickListener {
            if (mInterstitialAd?.isLoaded == true) {
                mInterstitialAd?.show()
            } else {
                testRecognitionActivity()
            }
        }

        // Without an argument this is the extension rather than the inherited member
        btnRateApp.setOnClickListener { rateDialog() }

        btnSendFeedback.setOnClickListener { emailDialog() }

        // Dials the remembered contact, passing the auto-dial preference, which defaults to false,
        // to callToPhone.
        cardViewLastDialedNumber.setOnClickListener {
            if (lastDialedContact != null) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                val shouldAutoDial = preferences.getBoolean(getString(R.string.key_auto_dial), false)
                try {
                    callToPhone(lastDialedContact!!.phone, shouldAutoDial)
                } catch (e: NullPointerException) {
                }
            }
        }
        // Sends an SMS to the same remembered contact the card dials.
        sendSms.setOnClickListener {
            if (lastDialedContact != null) {
                try {
                    sendSmsToPhone(lastDialedContact!!.phone)
                } catch (e: NullPointerException) {
                }
            }
        }

    }

    /**
     * Receiving speech input
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the first recognition candidate is matched, and only the first match is used. For
        // example, results of ["call mom", "call tom"] lead to find("call mom"), and an empty
        // match list does nothing.
        when (requestCode) {
            REQ_CODE_SPEECH_INPUT -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    if (result.isNotEmpty()) {
                        val matchList = contactsMatcher.find(result[0])
                        if (matchList.isNotEmpty()) {
                            val selectedContact = matchList[0]
                            // The match is saved before the UI is updated so that onResume can
                            // restore the card on the next visit.
                            PreferenceManager.getDefaultSharedPreferences(this).edit().apply {
                                putString(getString(R.string.key_last_dialed_contact), gson.toJson(selectedContact))
                                apply()
                            }
                            lastDialedContact = selectedContact

                            decorLastDialNumberView(selectedContact)
                            // Replaces the tap-to-speak placeholder with the filled-in last-dialed
                            // card.
                            fl_show_last_dialed_contact.visibility = View.VISIBLE
                            fl_tap_to_speak.visibility = View.GONE
                            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
                            val shouldAutoDial = preferences.getBoolean(getString(R.string.key_auto_dial), false)
                            callToPhone(selectedContact.phone, shouldAutoDial)
                        }
                    }
                }
            }
        }

    }


    // Stays null until consent allows ads; the Test button checks isLoaded null-safely, so it
    // falls back to opening the test screen directly.
    private var mInterstitialAd: InterstitialAd? = null
    private var canShowAd = false

    // canShowAd becomes true only when the request location is known to be outside the EEA. If the
    // consent update fails, no ads are loaded.
    fun checkConsent(context: Context) {
        val consentInformation = ConsentInformation.getInstance(context)
        val publisherIds = arrayOf("pub-0000000000000000")
        consentInformation.requestConsentInfoUpdate(
            publisherIds,
            object : ConsentInfoUpdateListener {
                override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                    // User's consent status successfully updated.
                    canShowAd =
                            !ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown


                    if (canShowAd) {
                        loadAds()
                    }
                }

                override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                    // User's consent status failed to update.
                }
            })
    }

    // The banner and the interstitial are requested together, and only after consent has allowed
    // ads.
    fun loadAds() {
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)

        loadInterstitial()
    }

    // When the ad is closed, the listener requests a new interstitial so a later Test tap can show
    // one, then opens the test screen the ad had held back.
    private fun loadInterstitial() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd?.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        mInterstitialAd?.loadAd(AdRequest.Builder().build())

        mInterstitialAd?.adListener = object : AdListener() {
            override fun onAdClosed() {
                mInterstitialAd?.loadAd(AdRequest.Builder().build())
                testRecognitionActivity()
            }
        }
    }


    // Uses the contact's photo URI through Picasso when it has one. Otherwise it builds a bold
    // round avatar from the first character of the name in the contact's color, so "Max" shows
    // "M". The name must be non-empty for that index to work.
    private fun decorLastDialNumberView(contact: ContactViewItem) {

        contactName.text = contact.name
        phoneNumber.text = contact.phone
        if (contact.imgUri.isNotEmpty()) {
            Picasso.get().load(contact.imgUri)
                .into(avatar)
        } else {
            val shortName = contact.name[0]
            val drawable =
                TextDrawable.builder()
                    .beginConfig()
                    .width(48.px) // width in px
                    .bold()
                    .height(48.px)
                    .endConfig()
                    .buildRound(shortName.toString(), contact.color)
            avatar.setImageDrawable(drawable)
        }


    }

    // Only when the show-last-called preference is on is the card shown and rebuilt. If the stored
    // JSON yields no object, or an object with a blank name or phone, the tap-to-speak placeholder
    // is shown instead.
    override fun onResume() {
        super.onResume()

        val shouldShowLastDialedContact =
            PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.key_show_last_called_contact), false)
        cardViewLastDialedNumber.visibility =
            if (shouldShowLastDialedContact) View.VISIBLE else View.GONE
        if (shouldShowLastDialedContact) {
            val lastDialed = PreferenceManager.getDefaultSharedPreferences(this).getString(
                getString(R.string.key_last_dialed_contact),
                ""
            )
            val objectFromJson = gson.fromJson(lastDialed, ContactViewItem::class.java)
            if (objectFromJson != null) {
                if (objectFromJson.name.isNotBlank() && objectFromJson.phone.isNotBlank()) {
                    fl_show_last_dialed_contact.visibility = View.VISIBLE
                    lastDialedContact = objectFromJson
                    decorLastDialNumberView(objectFromJson)
                } else {
                    fl_tap_to_speak.visibility = View.VISIBLE
                }
            } else {
                fl_tap_to_speak.visibility = View.VISIBLE
            }
        }

    }

    // The unqualified rateDialog call resolves to the inherited member rather than the extension
    // that btnRateApp uses. Because super is not called, pressing back does not finish the
    // activity here.
    override fun onBackPressed() {
        rateDialog(this)
    }

    /**
     * Showing google speech input dialog
     */
    private fun startVoiceInput() {
        // The result comes back to onActivityResult under REQ_CODE_SPEECH_INPUT. If no activity
        // can handle the speech intent, the exception is caught and nothing happens.
        try {
            startActivityForResult(
                speechIntent(getString(R.string.dialog_say)),
                REQ_CODE_SPEECH_INPUT
            )
        } catch (anfe: ActivityNotFoundException) {
        }

    }

}
