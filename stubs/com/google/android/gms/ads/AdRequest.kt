// Stand-in for the mobile ads service's ad request: the service can't be reached here.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
