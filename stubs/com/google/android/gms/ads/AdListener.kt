// Stand-in for the mobile ads service's ad listener.
package com.google.android.gms.ads

open class AdListener {
    open fun onAdClosed() {}
}
