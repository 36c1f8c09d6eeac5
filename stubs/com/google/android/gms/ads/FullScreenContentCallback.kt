// Stand-in for the Google Mobile Ads full-screen callback; never called here, since no full-screen ad is ever shown.
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
}
