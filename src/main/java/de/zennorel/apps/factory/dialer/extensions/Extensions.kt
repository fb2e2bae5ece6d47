/*
 * Holds Activity and Int extension helpers: pixel and dp conversion, handing phone numbers to the
 * SMS or phone app, building a speech-recognition intent from the stored language preference,
 * opening app screens and web pages, and showing feedback and rating dialogs. Each helper that
 * launches an outside app catches ActivityNotFoundException. The phone and SMS helpers then do
 * nothing, while the web and email helpers show a long error toast. The two dialogs call the web
 * and email helpers from their positive buttons.
 */
package de.zennorel.apps.factory.dialer.extensions

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.preference.PreferenceManager
import android.speech.RecognizerIntent
import android.widget.Toast

import de.zennorel.apps.factory.dialer.MainActivity
import de.zennorel.apps.factory.dialer.ui.rate.RateAppActivity
import de.zennorel.apps.factory.dialer.ui.settings.SettingsActivity
import de.zennorel.apps.factory.dialer.ui.test.TestRecognizerActivity
import de.zennorel.apps.factory.voice.dialer.R

import java.util.Locale

/**
 * Divides a pixel count by the system display density and truncates, so 3 at density 2.0 gives 1,
 * not 1.5. Resources.getSystem() is used, so no Context is needed.
 */
val Int.dp: Int get() = (this / Resources.getSystem().displayMetrics.density).toInt()

/**
 * The inverse of dp: it multiplies and truncates, so 10 at density 2.625 gives 26.
 */
val Int.px: Int get() = (this * Resources.getSystem().displayMetrics.density).toInt()

fun Activity.sendSmsToPhone(phone: String) {
    try {
        val intent = Intent(Intent.ACTION_SENDTO)
        // Uri.encode escapes characters such as spaces or '#' so they stay inside the smsto
        // number. If no app handles the intent, the call is silently ignored below.
        intent.data = Uri.parse("smsto:" + Uri.encode(phone))
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
    }
}

fun Activity.callToPhone(phone: String, isAutoCallOn: Boolean) {
    try {
        // ACTION_CALL places the call at once, while ACTION_DIAL only opens the dialer with the
        // number filled in for the user to confirm.
        val intent: Intent = when (isAutoCallOn) {
            true -> Intent(Intent.ACTION_CALL)
            false -> Intent(Intent.ACTION_DIAL)
        }
        intent.data = Uri.parse("tel:" + Uri.encode(phone))
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
    }
}

/**
 * Only builds the free-form recognition intent; the caller must start it and read the results.
 */
fun Activity.speechIntent(dialogText: String): Intent {
    val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)

    val currentLanguage = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.key_recognition_language),
                    getString(R.string.empty))

    // The stored preference defaults to the empty string resource, which means "follow the device
    // locale". Recognizers read EXTRA_LANGUAGE as a BCP 47 tag string.
    if (currentLanguage == getString(R.string.empty)) {
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
    } else {
        // The preference holds a BCP 47 tag; forLanguageTag and toLanguageTag keep it well-formed.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.forLanguageTag(currentLanguage).toLanguageTag())
    }
    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, dialogText)
    return intent
}

fun Activity.settingsActivity() = startActivity(Intent(this, SettingsActivity::class.java))

fun Activity.testRecognitionActivity() =
        startActivity(Intent(this, TestRecognizerActivity::class.java))

fun Activity.mainActivity() =
        startActivity(Intent(this, MainActivity::class.java))

fun Activity.rateActivity() = startActivity(Intent(this, RateAppActivity::class.java))

/**
 * Opens a web page with ACTION_VIEW, or shows a long error_no_www_app toast when no app can handle
 * it. privacyPolicy and rateApp follow the same pattern.
 */
fun Activity.moreAppsIntent() {
    try {
        val uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Dev")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(this,
                getString(R.string.error_no_www_app), Toast.LENGTH_LONG).show()
    }
}

fun Activity.privacyPolicy() {
    try {
        val uri = Uri.parse("https://sites.google.com/view/exampledev/home")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(this,
                getString(R.string.error_no_www_app), Toast.LENGTH_LONG).show()
    }
}

fun Activity.rateApp() {
    try {
        val uri = Uri.parse("https://play.google.com/store/apps/details?id=de.zennorel.apps.factory.voice.dialer")
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(this, getString(R.string.error_no_www_app),
                Toast.LENGTH_LONG).show()
    }
}

fun Activity.emailIntent() {
    try {
        // Uri.fromParts puts the address into a mailto URI with no fragment, and the chooser lets
        // the user pick the mail app each time.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "feedback@mail.example", null))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Voice dialer - feedback")
        startActivity(Intent.createChooser(intent, "Send email..."))
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(this,
                getString(R.string.error_no_www_app), Toast.LENGTH_LONG).show()
    }
}

fun Activity.emailDialog() {
    val builder = AlertDialog.Builder(this)
    // With setCancelable(false), back presses and outside taps do not close the dialog, so one of
    // the three buttons must be used. Later and Close both just cancel it without saving anything.
    builder.setTitle(getString(R.string.email_dialog_title)).setIcon(R.mipmap.ic_launcher).setMessage(getString(R.string.email_dialog_description)).setCancelable(false).setPositiveButton(getString(R.string.email_dialog_send)) { dialog, _ ->
        this.emailIntent()
        dialog.dismiss()
    }.setNeutralButton(getString(R.string.rate_dialog_later))
    { dialog, _ ->
        dialog.cancel()
    }.setNegativeButton(getString(R.string.rate_dialog_close))
    { dialog, _ ->
        dialog.cancel()
    }
    builder.create().show()
}

fun Activity.rateDialog() {
    val builder = AlertDialog.Builder(this)
    // Uses the same non-cancelable setup as emailDialog but has only two buttons. The positive
    // button reuses the email_dialog_send label while opening the rating page.
    builder.setTitle(getString(R.string.rate_app))
            .setIcon(R.mipmap.ic_launcher)
            .setMessage(getString(R.string.rate_dialog_description))
            .setCancelable(false)
            .setPositiveButton(getString(R.string.email_dialog_send)
            ) { dialog, _ ->
                this.rateApp()
                dialog.dismiss()
            }.setNeutralButton(getString(R.string.rate_dialog_later))
            { dialog, _ ->
                dialog.cancel()
            }
    builder.create().show()
}
