package springs

import android.animation.ValueAnimator
import android.view.Choreographer
import app.dispatch.DispatchRunnable

/** A slot the frame step reads and clears. */
class Holder(var value: Any?)

/** Points the frame step at the scheduler that owns it. */
class OwnerRef(val owner: Any)

/** The spring animations of one thread, stepped once a frame by [frameHandler]. */
class FrameScheduler {
    val ownerRef = OwnerRef(this)
    val animations = ArrayList<SpringAnimation?>()
    val delayedStartTimes = HashMap<SpringAnimation, Long>()
    var listDirty = false
    /**
     * Read once here. On API 33 and up, DurationScaleListener keeps it current. At 0 an animation
     * ends on its first frame.
     */
    var durationScale = ValueAnimator.getDurationScale()
    val scaleListenerHolder = Holder(null)
    /**
     * Choreographer.getInstance() needs a Looper on this thread and returns that thread's
     * instance.
     */
    val choreographerHolder = Holder(Choreographer.getInstance())
    val frameHandler = DispatchRunnable(this, 9)
}

/** Runs [handler] on the next frame. */
class FramePostCallback(private val handler: Runnable) : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {
        handler.run()
    }
}

/** Keeps the scheduler's duration scale current. */
class DurationScaleListener(private val scheduler: FrameScheduler) : ValueAnimator.DurationScaleChangeListener {
    override fun onChanged(scale: Float) {
        scheduler.durationScale = scale
    }
}
