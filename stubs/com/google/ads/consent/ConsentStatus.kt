// Stand-in for the ads consent library's consent status.
package com.google.ads.consent

enum class ConsentStatus {
    UNKNOWN
}
