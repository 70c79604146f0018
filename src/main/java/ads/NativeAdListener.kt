/*
 * Callback interface that receives a native ad once it has loaded.
 */
package ads

import com.google.android.gms.ads.nativead.NativeAd

interface NativeAdListener {
    fun onNativeAdLoaded(ad: NativeAd)
}
