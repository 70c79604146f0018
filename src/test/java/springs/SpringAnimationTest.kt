/*
 * Steps SpringAnimation frame by frame on Robolectric's main looper. The tests cover a full run, a
 * zero duration scale, a delayed start, and changes of final position mid-flight.
 */
package springs

import android.os.Looper
import android.os.SystemClock
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpringAnimationTest {
    private val looper = shadowOf(Looper.getMainLooper())
    private val view = View(RuntimeEnvironment.getApplication())
    private val anim = SpringAnimation(view, View.TRANSLATION_X, 100f)

    private fun frames(count: Int) = repeat(count) { looper.runOneTask() }

    private fun settle() {
        var frames = 0
        // The cap of 100 frames stops a spring that never settles from hanging the test.
        while (anim.running && frames++ < 100) looper.runOneTask()
    }

    @Test
    fun springRunsFromStartToRestOnItsTarget() {
        anim.start()
        frames(3)
        assertTrue(view.translationX > 0f && anim.running)
        settle()
        // Settling puts the value exactly on 100, with no tolerance.
        assertEquals(100f, view.translationX, 0f)
        assertFalse(anim.running)
        assertTrue(SpringAnimation.scheduler().animations.isEmpty())
        // Once the list is empty, no further frame is posted.
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }

    @Test
    fun zeroDurationScaleSettlesInOneStep() {
        val scheduler = SpringAnimation.scheduler()
        // Every animation on this thread shares this scheduler, so the scale is restored in the
        // finally block.
        scheduler.durationScale = 0f
        try {
            anim.start()
            frames(2)
            assertFalse(anim.running)
            assertEquals(100f, view.translationX, 0f)
        } finally {
            scheduler.durationScale = 1f
        }
    }

    @Test
    fun delayedAnimationWaitsForItsStartTime() {
        anim.start()
        SpringAnimation.scheduler().delayedStartTimes[anim] = SystemClock.uptimeMillis() + 50
        frames(3)
        // lastFrameTime stays 0 while the start time, 50 ms ahead, has not yet been reached.
        assertEquals(0L, anim.lastFrameTime)
        frames(3)
        assertTrue(view.translationX > 0f)
        settle()
    }

    @Test
    fun pendingPositionIsTakenUpMidFlightAndByAnEndRequest() {
        anim.start()
        frames(3)
        anim.pendingPosition = 50f
        frames(1)
        assertEquals(50.0, anim.spring.finalPosition, 0.0)
        // Taking up the pending position resets it to the Float.MAX_VALUE sentinel.
        assertEquals(Float.MAX_VALUE, anim.pendingPosition)
        anim.pendingPosition = 20f
        anim.endRequested = true
        // With endRequested set, the value jumps straight to the pending 20 and the animation
        // stops.
        frames(1)
        assertEquals(20f, view.translationX, 0f)
        assertFalse(anim.running || anim.endRequested)
    }
}
