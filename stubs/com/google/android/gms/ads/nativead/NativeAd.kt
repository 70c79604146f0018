// Stand-in for Google Mobile Ads: only what this project calls.
package com.google.android.gms.ads.nativead

import com.google.android.gms.ads.MediaContent

class NativeAd(val mediaContent: MediaContent?) {
    interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}
