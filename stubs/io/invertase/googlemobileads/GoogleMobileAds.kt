// Stand-in for React Native Google Mobile Ads: only what this project calls.
package io.invertase.googlemobileads

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.NativeAd

/** A native ad's holder: the ad [b] and its video callbacks [d]. */
class B_2 {
    var b: NativeAd? = null
    val d = VideoController.VideoLifecycleCallbacks()
}

/** The ids an ad event carries: request [a] and ad unit [b]. */
class o_2(val a: Int, val b: String)

class ReactNativeGoogleMobileAdsConsentModule {
    var runs = 0

    companion object {
        fun g(module: ReactNativeGoogleMobileAdsConsentModule, promise: Promise?) { module.runs++ }
    }
}

class ReactNativeGoogleMobileAdsFullScreenAdModule {
    val events = ArrayList<List<Any?>>()

    fun sendAdEvent(type: String, requestId: Int, adUnitId: String, error: WritableMap?, data: WritableMap?) {
        events.add(listOf(type, requestId, adUnitId, error, data))
    }
}
