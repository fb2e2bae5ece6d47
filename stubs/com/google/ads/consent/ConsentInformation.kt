// Stand-in for the ads consent library, whose service can't be reached here: it answers every
// update at once, with the status unknown and a request location outside the EEA.
package com.google.ads.consent

import android.content.Context

class ConsentInformation private constructor() {

    val isRequestLocationInEeaOrUnknown = false

    fun requestConsentInfoUpdate(publisherIds: Array<String>, listener: ConsentInfoUpdateListener) {
        listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN)
    }

    companion object {
        private val instance = ConsentInformation()

        fun getInstance(context: Context) = instance
    }
}
