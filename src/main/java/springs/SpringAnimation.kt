/*
 * Drives one property of a target toward a spring's final position. A per-thread FrameScheduler
 * collects the started animations and posts frames through the Choreographer.
 */
package springs

import android.animation.ValueAnimator
import android.os.Build
import android.util.Property
import android.view.Choreographer

/** Springs [property] of [target] from its current value to [finalPosition]. */
@Suppress("UNCHECKED_CAST")
class SpringAnimation(private val target: Any, property: Property<*, Float>, finalPosition: Float) {
    private val property = property as Property<Any, Float>
    var value: Float = this.property.get(target)
    var velocity = 0f
    var lastFrameTime = 0L
    val spring = Spring(finalPosition.toDouble())
    /**
     * Float.MAX_VALUE means no new final position is waiting, and the frame step resets it to that
     * value after taking one up.
     */
    var pendingPosition = Float.MAX_VALUE
    var endRequested = false
    var running = false
    val endListeners = ArrayList<Any?>()

    fun setAnimatedValue(v: Float) {
        property.set(target, v)
    }

    /** Adds this animation to the thread's scheduler; the first one posts the first frame. */
    fun start() {
        val scheduler = scheduler()
        // Only the first animation added to an empty list posts a frame; later ones ride on the
        // frames already coming.
        if (scheduler.animations.isEmpty()) {
            (scheduler.choreographerHolder.value as Choreographer).postFrameCallback(FramePostCallback(scheduler.frameHandler))
        }
        scheduler.animations.add(this)
        running = true
        // The holder check registers one duration-scale listener per scheduler, and only on API 33
        // and up.
        if (Build.VERSION.SDK_INT >= 33 && scheduler.scaleListenerHolder.value == null) {
            val listener = DurationScaleListener(scheduler)
            scheduler.scaleListenerHolder.value = listener
            ValueAnimator.registerDurationScaleChangeListener(listener)
        }
    }

    companion object {
        private val schedulers = ThreadLocal.withInitial { FrameScheduler() }

        /** The one scheduler of this thread. */
        fun scheduler(): FrameScheduler = schedulers.get()
    }
}
