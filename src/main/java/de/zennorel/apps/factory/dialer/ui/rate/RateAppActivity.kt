/*
 * Shows a screen with three buttons and no action bar. The rate button stores a true flag under
 * the has-rated key in the default shared preferences before calling rateApp. The feedback and
 * more-apps buttons only hand off to emailIntent and moreAppsIntent.
 */
package de.zennorel.apps.factory.dialer.ui.rate

import android.os.Bundle
import android.preference.PreferenceManager
import android.widget.Button
import de.zennorel.apps.factory.dialer.base.BaseActivity
import de.zennorel.apps.factory.dialer.extensions.emailIntent
import de.zennorel.apps.factory.dialer.extensions.moreAppsIntent
import de.zennorel.apps.factory.dialer.extensions.rateApp
import de.zennorel.apps.factory.voice.dialer.R

class RateAppActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate_app)

        supportActionBar?.hide()

        findViewById<Button>(R.id.btnRateApp).setOnClickListener {
            // The flag is written before rateApp runs, so it is set even if rateApp leaves the
            // app. apply updates the in-memory preferences at once and writes to disk in the
            // background.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(getString(R.string.key_has_rated_app), true)
                .apply()
            rateApp()
        }

        findViewById<Button>(R.id.btnSendFeedback).setOnClickListener {
            emailIntent()
        }

        findViewById<Button>(R.id.btnMoreApps).setOnClickListener {
            moreAppsIntent()
        }
    }
}
