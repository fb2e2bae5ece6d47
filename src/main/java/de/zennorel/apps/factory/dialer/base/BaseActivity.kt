/*
 * Base activity that adds rateDialog, a rating prompt offering to rate, postpone or close.
 */
package de.zennorel.apps.factory.dialer.base

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import de.zennorel.apps.factory.dialer.extensions.rateApp
import de.zennorel.apps.factory.voice.dialer.R

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {
    internal fun rateDialog(activity: Activity) {

        val builder = AlertDialog.Builder(this)
        // The dialog is built on this activity, but its buttons act on the activity passed in;
        // since it cannot be cancelled, one of the three buttons must be chosen.
        builder.setTitle(getString(R.string.rate_app))
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(getString(R.string.rate_app_dialog_description))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.rate), { di, _ ->
                    activity.rateApp()
                    di.dismiss()
                })
                .setNeutralButton(getString(R.string.rate_dialog_later), { di, _ ->
                    di.cancel()
                })
                .setNegativeButton(getString(R.string.rate_dialog_close), { di, _ ->
                    di.cancel()
                    // finishAffinity finishes the passed activity and those below it in the task
                    // with the same affinity.
                    activity.finishAffinity()
                })

        builder.create().show()
    }
}
