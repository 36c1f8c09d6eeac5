// Stand-in for the Google Mobile Ads request; it carries nothing, as no ad is ever served here.
package com.google.android.gms.ads

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}
