// Stand-in for the mobile ads service's full-screen ad: loading makes it ready at once, and
// showing it closes it straight away, as a person closing the ad would.
package com.google.android.gms.ads

import android.content.Context

class InterstitialAd(context: Context) {

    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
    }

    fun show() {
        isLoaded = false
        adListener?.onAdClosed()
    }
}
