// Stand-in for Google Mobile Ads: only what this project calls.
package com.google.android.gms.ads

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)

interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

class MediaContent(val videoController: VideoController?)

class VideoController {
    open class VideoLifecycleCallbacks

    var callbacks: VideoLifecycleCallbacks? = null

    /**
     * Only stored; SDK invokes them.
     */
    fun setVideoLifecycleCallbacks(callbacks: VideoLifecycleCallbacks?) { this.callbacks = callbacks }
}
