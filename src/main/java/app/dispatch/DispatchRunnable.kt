/*
 * Runs one of many small actions selected by an integer code, casting the stored target to
 * whatever type that case expects. Most cases forward the target to a static helper on its own
 * class. A few cases do their work inline: measuring and laying out a view, detaching a view from
 * its parent, loading emoji font metadata and reporting the outcome, and advancing spring
 * animations by one frame. Each code must be paired with a target of the matching type, or the
 * cast throws ClassCastException when the runnable executes. The animation case posts another
 * frame callback while any animation remains, which keeps the frame loop going.
 */
package app.dispatch

import android.animation.ValueAnimator
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.activity.k_2
import androidx.activity.o_2
import androidx.emoji2.text.r_2
import androidx.lifecycle.H_2
import androidx.lifecycle.m_2
import calls.RequestCall
import com.facebook.imagepipeline.backends.okhttp3.`OkHttpNetworkFetcher$fetchWithRequest$1`
import com.facebook.react.fabric.mounting.SurfaceMountingManager
import com.facebook.react.modules.core.ReactChoreographer
import com.facebook.react.modules.debug.DevSettingsModule
import com.facebook.react.modules.devloading.DevLoadingModule
import com.facebook.react.uimanager.ViewManagerRegistry
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.installations.FirebaseInstallations
import com.reactnativecommunity.netinfo.NetworkCallbackConnectivityReceiver
import com.swmansion.gesturehandler.core.FlingGestureHandler
import com.swmansion.gesturehandler.core.HoverGestureHandler
import com.swmansion.gesturehandler.core.LongPressGestureHandler
import com.swmansion.gesturehandler.core.PanGestureHandler
import com.swmansion.gesturehandler.core.TapGestureHandler
import com.swmansion.gesturehandler.react.RNGestureHandlerModule
import com.swmansion.gesturehandler.react.RNGestureHandlerRootHelper
import com.swmansion.rnscreens.ScreenContainer
import com.swmansion.rnscreens.ScreenFragmentWrapper
import com.swmansion.rnscreens.ScreenStack
import io.invertase.firebase.common.ReactNativeFirebaseEventEmitter
import layouts.DeferredTask
import layouts.MeasuredLayoutView
import metadata.MetadataRepo
import readers.MetadataReader
import requests.RequestHandler
import springs.DurationScaleListener
import springs.FramePostCallback
import springs.FrameScheduler
import springs.SpringAnimation
import tracing.TraceNames
import typefaces.TypefaceFactory
import views.ViewRemover

/**
 * The target is stored as Any and is only cast inside run. Codes 0 to 28 select explicit cases,
 * and every other value, negative ones included, falls through to the ScreenStack branch.
 */
class DispatchRunnable(
    val target: Any,
    val code: Int
) : Runnable {

    override fun run() {
        when (code) {
            0 -> (target as DropdownHost).setActive(true)
            1 -> (target as ExposedDropdownMenu).run {
                // The popup state is read once, so the icon and the stored flag cannot disagree.
                val showing = autoCompleteView.isPopupShowing
                setIconChecked(showing)
                popupShowing = showing
            }
            2 -> (target as TextInputLayout).run {
                q.requestLayout()
            }
            3 -> ReactNativeFirebaseEventEmitter.b(target as ReactNativeFirebaseEventEmitter)
            4 -> (target as MeasuredLayoutView).run {
                // The width is forced to the view's current width. The height is either forced as
                // well or left unspecified when unboundedHeight is set. The layout call then
                // reuses the current height, not the newly measured one.
                val widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                val heightSpec = if (unboundedHeight) {
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                } else {
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                }
                measure(widthSpec, heightSpec)
                layout(left, top, right, top + height)
            }
            5 -> (target as DeferredTask).execute()
            6 -> DevLoadingModule.b(target as DevLoadingModule)
            7 -> (target as ViewRemover).run {
                // The view is removed only when its parent is a ViewGroup, so a view that is
                // already detached (null parent) is left alone.
                val parent = view.parent
                if (parent is ViewGroup) {
                    parent.removeView(view)
                }
            }
            8 -> (target as RequestHandler).run {
                // The handler wraps itself with code 8 and puts the result on its own queue
                // instead of doing the work here.
                queue.enqueue(RequestTask(this, 8))
            }
            9 -> {
                // Advance every registered animation by one frame.
                val ownerRef = (target as FrameScheduler).ownerRef
                // Two timestamps are taken. currentTime measures the frame delta, and postTime is
                // compared against delayed start times.
                val currentTime = SystemClock.uptimeMillis()
                val scheduler = ownerRef.owner as FrameScheduler
                val postTime = SystemClock.uptimeMillis()
                val animations = scheduler.animations

                var i = 0
                // The size is re-read on every pass. Finished animations are nulled in place
                // rather than removed, so the indices stay stable until compaction after the loop.
                while (i < animations.size) {
                    val anim = animations[i]
                    if (anim != null) run step@{
                        val readyTime = scheduler.delayedStartTimes[anim]

                        if (readyTime != null) {
                            // An animation with a delayed start is skipped until its ready time is
                            // strictly earlier than postTime. Its entry is then removed so the
                            // check is not repeated.
                            if (readyTime >= postTime) return@step
                            scheduler.delayedStartTimes.remove(anim)
                        }

                        val lastFrameTime = anim.lastFrameTime
                        // A lastFrameTime of 0 marks an animation that has not been stepped yet.
                        // It only records the time and publishes its current value, so the first
                        // real delta is measured from this frame and not from zero uptime.
                        if (lastFrameTime == 0L) {
                            anim.lastFrameTime = currentTime
                            anim.setAnimatedValue(anim.value)
                            return@step
                        }

                        anim.lastFrameTime = currentTime
                        val durationScale = SpringAnimation.scheduler().durationScale
                        // A scale of 0 means animations are off. The step becomes Int.MAX_VALUE ms,
                        // so the spring settles in one frame. Otherwise real time is divided by
                        // the scale: 32 ms at scale 2.0 gives a 16 ms step.
                        val time = if (durationScale == 0.0f) {
                            Int.MAX_VALUE.toLong()
                        } else {
                            ((currentTime - lastFrameTime) / durationScale).toLong()
                        }
                        val isAtEquilibrium: Boolean
                        // An end request jumps straight to the final position, applying any
                        // pending target first, and sets velocity to zero, so the animation
                        // finishes on this frame.
                        if (anim.endRequested) {
                            val pending = anim.pendingPosition
                            // Float.MAX_VALUE serves as the marker for "no pending position".
                            if (pending != Float.MAX_VALUE) {
                                anim.spring.finalPosition = pending.toDouble()
                                anim.pendingPosition = Float.MAX_VALUE
                            }
                            anim.value = anim.spring.finalPosition.toFloat()
                            anim.velocity = 0f
                            anim.endRequested = false
                            isAtEquilibrium = true
                        } else {
                            if (anim.pendingPosition != Float.MAX_VALUE) {
                                // When a new target arrives mid-flight, the step is split in two.
                                // The first half moves toward the old final position and the
                                // second half toward the new one. For example, time 16 gives two 8
                                // ms updates. Integer division means time 17 also gives 8 + 8, so
                                // the odd millisecond is dropped.
                                val firstSteps = time / 2
                                val firstStep = anim.spring.update(anim.value.toDouble(), anim.velocity.toDouble(), firstSteps)
                                anim.spring.finalPosition = anim.pendingPosition.toDouble()
                                anim.pendingPosition = Float.MAX_VALUE
                                val secondStep = anim.spring.update(firstStep.value.toDouble(), firstStep.velocity.toDouble(), firstSteps)
                                anim.value = secondStep.value.toFloat()
                                anim.velocity = secondStep.velocity.toFloat()
                            } else {
                                val next = anim.spring.update(anim.value.toDouble(), anim.velocity.toDouble(), time)
                                anim.value = next.value.toFloat()
                                anim.velocity = next.velocity.toFloat()
                            }

                            // The value is clamped to the finite float range, so an infinite
                            // result becomes plus or minus Float.MAX_VALUE.
                            anim.value = Math.max(anim.value, -Float.MAX_VALUE)
                            anim.value = Math.min(anim.value, Float.MAX_VALUE)
                            val clampedValue = anim.value
                            val spring = anim.spring

                            // The spring settles only when both the speed and the distance to the
                            // target are under their thresholds. For example, with a velocity
                            // threshold of 0.5 and a value threshold of 0.01, velocity 0.2 and
                            // distance 0.005 snap the value to the final position with zero
                            // velocity, while velocity 0.6 keeps it moving.
                            if (Math.abs(anim.velocity) < spring.velocityThreshold
                                && Math.abs(clampedValue - spring.finalPosition.toFloat()) < spring.valueThreshold
                            ) {
                                anim.value = anim.spring.finalPosition.toFloat()
                                anim.velocity = 0f
                                isAtEquilibrium = true
                            } else {
                                isAtEquilibrium = false
                            }
                        }

                        anim.value = Math.min(anim.value, Float.MAX_VALUE)
                        anim.value = Math.max(anim.value, -Float.MAX_VALUE)
                        anim.setAnimatedValue(anim.value)

                        // A finished animation's slot is nulled and listDirty is set, rather than
                        // the entry being removed, so the outer loop's indices stay valid.
                        // Resetting lastFrameTime to 0 sends a restart through the first-frame
                        // path.
                        if (isAtEquilibrium) {
                            anim.running = false
                            SpringAnimation.scheduler().let { owner ->
                                owner.delayedStartTimes.remove(anim)
                                val ownerAnimations = owner.animations
                                val index = ownerAnimations.indexOf(anim)
                                if (index >= 0) {
                                    ownerAnimations[index] = null
                                    owner.listDirty = true
                                }
                            }
                            anim.lastFrameTime = 0L
                            val listeners = anim.endListeners
                            var j = 0
                            while (j < listeners.size) {
                                if (listeners[j] != null) {
                                    throw com.google.android.gms.iid.a_2.c(listeners, j)
                                }
                                j++
                            }
                            // Null entries are removed from the back, so each removal does not
                            // shift the indices that are still to be visited.
                            for (index in listeners.indices.reversed()) {
                                if (listeners[index] == null) {
                                    listeners.removeAt(index)
                                }
                            }
                        }
                    }
                    i++
                }

                // Nulled slots are compacted only after the loop, walking backwards for the same
                // index-stability reason.
                if (scheduler.listDirty) {
                    for (index in animations.indices.reversed()) {
                        if (animations[index] == null) {
                            animations.removeAt(index)
                        }
                    }
                    // On API 33 and above, once no animations remain, the duration-scale listener
                    // kept in scaleListenerHolder is unregistered and the holder is cleared.
                    // ValueAnimator provides this unregister call only from API 33.
                    if (animations.size == 0 && Build.VERSION.SDK_INT >= 33) {
                        val holder = scheduler.scaleListenerHolder
                        ValueAnimator.unregisterDurationScaleChangeListener(holder.value as DurationScaleListener)
                        holder.value = null
                    }
                    scheduler.listDirty = false
                }

                // The next frame is requested only while animations remain. An empty list ends the
                // loop until something posts a frame again.
                if (animations.size > 0) {
                    (scheduler.choreographerHolder.value as Choreographer).postFrameCallback(FramePostCallback(scheduler.frameHandler))
                }
            }
            // The stored runnable is invoked and then cleared, so running this case again does
            // nothing.
            10 -> (target as k_2).n?.let {
                it.run()
                target.n = null
            }
            11 -> o_2.a(target as o_2)
            12 -> (target as r_2).run {
                // This return exits run entirely, because the run block is inline. When h is null
                // under lock d, nothing is fetched or reported.
                synchronized(d) {
                    if (h == null) return
                }
                try {
                    val result = c()
                    val resultCode = result.resultCode
                    if (resultCode == 2) {
                        synchronized(d) {

                        }
                    }
                    // Any result code other than 0 becomes a RuntimeException. The catch below
                    // turns it into an onFailed report.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // Each Trace section is closed in a finally block, so begin and end calls stay
                    // balanced even when a step throws.
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                    val repo = try {
                        val fonts = arrayOf(result)
                        Trace.beginSection(TraceNames.sectionName("TypefaceCompat.createFromFontInfo"))
                        val typeface = try {
                            TypefaceFactory.impl.createFromFontInfo(a, fonts, 0)
                        } finally {
                            Trace.endSection()
                        }
                        val buffer = android.support.v4.media.session.a_2.E(a, result.uri)

                        // A missing buffer or a missing typeface fails the load through the same
                        // exception path.
                        if (buffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }

                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        try {
                            MetadataRepo(typeface, MetadataReader.read(buffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    // Both onLoaded and onFailed are called while holding d, and b() follows in
                    // both the success path and the failure path.
                    synchronized(d) {
                        h?.onLoaded(repo)
                    }
                    b()
                } catch (t: Throwable) {
                    synchronized(d) {
                        h?.onFailed(t)
                    }
                    b()
                }
            }
            13 -> (target as H_2).run {
                // ON_PAUSE is dispatched when n is 0. ON_STOP additionally needs m to be 0 and o
                // to be true, and the first check can set o earlier in this same run. p is set
                // only after ON_STOP is sent.
                if (n == 0) {
                    o = true
                    r.e(m_2.ON_PAUSE)
                }
                if (m == 0 && o) {
                    r.e(m_2.ON_STOP)
                    p = true
                }
            }
            // The remaining cases hand the target to static helpers on the named classes, and
            // their behaviour is defined there.
            14 -> `OkHttpNetworkFetcher$fetchWithRequest$1`.a(target as RequestCall)
            15 -> SurfaceMountingManager.a(target as SurfaceMountingManager)
            16 -> ReactChoreographer.b(target as ReactChoreographer)
            17 -> DevSettingsModule.b(target as DevSettingsModule)
            // The target in this case is an ArrayList, not the registry itself.
            18 -> ViewManagerRegistry.b(target as ArrayList<*>)
            19 -> FirebaseInstallations.d(target as FirebaseInstallations)
            20 -> NetworkCallbackConnectivityReceiver.a(target as NetworkCallbackConnectivityReceiver)
            21 -> FlingGestureHandler.b(target as FlingGestureHandler)
            22 -> HoverGestureHandler.b(target as HoverGestureHandler)
            23 -> LongPressGestureHandler.b(target as LongPressGestureHandler)
            24 -> PanGestureHandler.b(target as PanGestureHandler)
            25 -> TapGestureHandler.b(target as TapGestureHandler)
            26 -> RNGestureHandlerModule.a(target as RNGestureHandlerModule)
            27 -> RNGestureHandlerRootHelper.a(target as RNGestureHandlerRootHelper)
            28 -> ScreenContainer.a(target as ScreenContainer)
            else -> ScreenStack.b(target as ScreenFragmentWrapper)
        }
    }
}
