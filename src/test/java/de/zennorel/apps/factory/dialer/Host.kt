package de.zennorel.apps.factory.dialer

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.speech.RecognizerIntent
import android.view.View
import android.support.v7.preference.PreferenceManager
import com.karumi.dexter.DexterActivity
import de.zennorel.apps.factory.dialer.repository.ContactsRepository
import de.zennorel.apps.factory.dialer.ui.menu.MenuActivity
import org.junit.Assert
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import contacts.ContactsProvider

/**
 * The host's part, as the device would play it: the contacts provider, granted permissions,
 * Dexter's permission screen, the loaders' background threads and the Picasso provider.
 */
object Host {

    val app: Application get() = RuntimeEnvironment.getApplication()

    val permissions = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE)

    /** Registers the contacts stand-in and clears the repository, which outlives a test. */
    fun contactsProvider(): ContactsProvider {
        listOf("allContactList", "favouriteContactList").forEach {
            val field = ContactsRepository::class.java.getDeclaredField(it)
            field.isAccessible = true
            (field.get(ContactsRepository) as MutableList<*>).clear()
        }
        app.contentResolver.acquireContentProviderClient("${app.packageName}.com.squareup.picasso")?.close()
        return Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
    }

    fun addContact(name: String?, number: String?, starred: Boolean = false, photo: String? = null) {
        app.contentResolver.insert(Phone.CONTENT_URI, ContentValues().apply {
            put(Phone.DISPLAY_NAME, name)
            put(Phone.NUMBER, number)
            put(Phone.STARRED, if (starred) 1 else 0)
            put(Phone.PHOTO_URI, photo)
        })
    }

    /** Starts the app as the launcher does, answers Dexter's screen and lets the loaders finish. */
    fun launch(granted: Boolean = true): ActivityController<MenuActivity> {
        if (granted) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val controller = Robolectric.buildActivity(MenuActivity::class.java, launch).setup()
        idle()
        val next = shadowOf(app).peekNextStartedActivity()
        if (next?.component?.className == DexterActivity::class.java.name) {
            shadowOf(app).nextStartedActivity
            val dexter = Robolectric.buildActivity(DexterActivity::class.java, next).setup().get()
            idle()
            shadowOf(dexter).lastRequestedPermission?.let {
                dexter.onRequestPermissionsResult(it.requestCode, it.requestedPermissions,
                    IntArray(it.requestedPermissions.size) { -1 })
            }
        }
        waitFor { !granted || !ContactsRepository.isAllContactListEmpty() }
        return controller
    }

    /** Starts the app, taps a button of the menu screen and opens the screen that it starts. */
    fun <T : Activity> openFromMenu(button: Int, screen: Class<T>): T {
        launch().get().findViewById<View>(button).performClick()
        return Robolectric.buildActivity(screen, nextStarted()).setup().get()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds, giving background threads time. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun assertStarted(action: String, data: String) {
        val intent = nextStarted()!!
        Assert.assertEquals(action, intent.action)
        Assert.assertEquals(data, intent.dataString)
    }

    fun clearStarted() = shadowOf(app).clearNextStartedActivities()

    fun setting(key: Int, value: Any) = PreferenceManager.getDefaultSharedPreferences(app).edit().apply {
        if (value is Boolean) putBoolean(app.getString(key), value) else putString(app.getString(key), value.toString())
    }.commit()

    /** Answers the speech recognizer that the activity started last, as the recognizer would. */
    fun answerSpeech(activity: Activity, resultCode: Int, vararg results: String): Intent {
        val request = nextStarted()!!
        shadowOf(activity).receiveResult(request, resultCode,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(*results)))
        return request
    }
}
