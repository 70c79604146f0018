/*
 * Checks the listener methods EventTask implements for ads, cancellation, image caching, consent
 * and UI blocks. Each one forwards to the objects EventTask was built with.
 */
package app.events

import ads.NativeAdListener
import androidx.fragment.app.j
import com.facebook.imagepipeline.cache.BufferedDiskCache
import com.facebook.imagepipeline.image.EncodedImage
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.nativead.NativeAd
import com.swmansion.reanimated.ReanimatedModule
import io.invertase.googlemobileads.B_2
import io.invertase.googlemobileads.ReactNativeGoogleMobileAdsConsentModule
import io.invertase.googlemobileads.ReactNativeGoogleMobileAdsFullScreenAdModule
import io.invertase.googlemobileads.o_2
import org.junit.Assert.*
import org.junit.Test
import java.io.ByteArrayOutputStream

class EventTaskListenersTest {
    @Test
    fun cancelCancelsTheHandlerBeforeThePayloadRuns() {
        val payload = j()
        var runsAtCancel = -1
        // The handler records the payload's run count at the moment of cancelling, so seeing 0
        // then 1 proves the cancel comes before the payload runs.
        EventTask(0, CancelHandler { runsAtCancel = payload.runs }, payload).onCancel()
        assertEquals(listOf(0, 1), listOf(runsAtCancel, payload.runs))
    }

    @Test
    fun paidEventGoesOutWithTheAdsIdsAndValueInUnits() {
        val module = ReactNativeGoogleMobileAdsFullScreenAdModule()
        // 1,500,000 micros become a value of 1.5, and precision 2 arrives as 2.0.
        EventTask(0, module, o_2(7, "unit")).onPaidEvent(AdValue(2, "EUR", 1_500_000))
        val data = mapOf("value" to 1.5, "precision" to 2.0, "currency" to "EUR")
        // The event holds the name, the ids 7 and "unit", a null, then the value map.
        assertEquals(listOf(listOf("paid", 7, "unit", null, data)), module.events)
    }

    @Test
    fun nativeAdIsKeptGivenItsVideoCallbacksAndPassedOn() {
        val controller = VideoController()
        val ad = NativeAd(MediaContent(controller))
        val holder = B_2()
        val received = ArrayList<NativeAd>()
        val listener = object : NativeAdListener {
            override fun onNativeAdLoaded(ad: NativeAd) { received.add(ad) }
        }
        EventTask(0, holder, listener).onNativeAdLoaded(ad)
        // An ad with media content gets the holder's d set as its video controller's callbacks.
        assertSame(holder.d, controller.callbacks)
        val plain = NativeAd(null)
        // An ad without media content is still passed on to the listener.
        EventTask(0, holder, listener).onNativeAdLoaded(plain)
        assertEquals(listOf(ad, plain), received)
        val unheard = NativeAd(null)
        // With no listener the hand-off throws, yet holder.b already holds the ad, so the ad is
        // kept before the listener is called.
        assertThrows(NullPointerException::class.java) { EventTask(0, holder, null).onNativeAdLoaded(unheard) }
        assertSame(unheard, holder.b)
    }

    @Test
    fun diskCacheWritesTheImageBytes() {
        val out = ByteArrayOutputStream()
        // The image's bytes reach the stream unchanged.
        EventTask(0, EncodedImage(byteArrayOf(1, 2, 3)), BufferedDiskCache()).write(out)
        assertArrayEquals(byteArrayOf(1, 2, 3), out.toByteArray())
    }

    @Test
    fun consentAndUiBlockReachTheirModules() {
        val consent = ReactNativeGoogleMobileAdsConsentModule()
        EventTask(0, consent, null).onConsentInfoUpdateSuccess()
        val reanimated = ReanimatedModule()
        EventTask(0, reanimated, ArrayList<Any>()).execute(NativeViewHierarchyManager())
        assertEquals(listOf(1, 1), listOf(consent.runs, reanimated.runs))
    }
}
